/*
 * Shows a news list: onCreate covers the screen with a loading message, fetches headlines through
 * GetNews, stores them in dataList and builds the list on success, and hides the cover either way.
 * Tapping a row fetches that item's full content through GetNewsContent, serializes it with Gson
 * and passes the JSON string to NewsContent. A failed fetch in either step shows an alert instead
 * of changing the screen.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.GetNews;
import com.dradetor.mobile.library.SubFunction.GetNewsContent;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.NewsContentItem;
import com.dradetor.mobile.library.data.NewsItem;
import com.google.gson.Gson;

import java.util.ArrayList;

public class News extends CommonFunctionCallBackActivity{

    private ListView base;
    
    /**
     * Null until the first fetch succeeds; the list has no adapter before then, so clicks and
     * getView only run once this is set.
     */
    private ArrayList<NewsItem> dataList;
    
    @Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news);
        ApplicationShare.getCommonList().setupTheme(this);
        showCover("", "載入中...");
        
        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id){
                showCover("", "載入中...");
                // pos indexes dataList directly because rows are built from dataList in the same
                // order.
                GetNewsContent.startToGetData(dataList.get(pos), new GetNewsContent.Callback(){
                    @Override
                    public void getNewsContentDidFinish(boolean result, NewsItem nitem, NewsContentItem citem){
                        if(result){
                            Gson gson = new Gson();
                            // Set before starting NewsContent, the same flag the map screens set
                            // before opening another page.
                            share.setGotoNextPage(true);
                            
                            Intent intent = new Intent();
                            intent.setClass(News.this, NewsContent.class);
                            // NewsContent must read the JSON back under this exact key.
                            intent.putExtra("News Content Data", gson.toJson(citem));
                            startActivityForResult(intent, 0);
                        }
                        else CommonFunction.showAlertDialog(context, "新聞中心", "發生不明錯誤，可能是網路問題，請稍後再試。");
                        
                        // Runs on success and failure alike, so the cover never stays up once the
                        // fetch ends.
                        hideCover();
                    }
                });
            }
        });
        
        GetNews.startToGetData(new GetNews.Callback(){
            @Override
            public void getNewsDidFinish(boolean result, ArrayList<NewsItem> datas){
                if(result){
                    dataList = datas;
                    showData();
                }
                else CommonFunction.showAlertDialog(context, "新聞中心", "發生不明錯誤，可能是網路問題，請稍後再試。");
                
                hideCover();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child finishing with 1002 runs the same leave handling here.
        if(resultCode == 1002)onUserLeaveHint();
    }
    
    public void showData(){
        // The array only fixes the row count; its entries stay null and getView reads title and
        // date from dataList by position. An empty list gives zero rows.
        String []temp = new String[dataList.size()];
        base.setAdapter(new MyCustomAdapter(this, R.layout.newsitem, temp));
    }
    
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String []objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View row = getLayoutInflater().inflate(R.layout.newsitem, parent, false);
            
            NewsItem item = dataList.get(position);
            TextView tev = (TextView) row.findViewById(R.id.newString);
            tev.setText(item.getTitle());
            tev = (TextView) row.findViewById(R.id.dateSTring);
            tev.setText(item.getNewsDate());
            return row;
        }
    }
}
