/*
 * Shows one of three pages of floor-guide images in a list, switched by three image buttons.
 * onCreate copies the floor lists from the shared memo item into a map keyed by 1-based position
 * as a string, marks the first button selected and shows page 1. A click deselects the old button,
 * selects the new one, updates nowShowIndex and rebuilds the list. Each row then looks up its
 * filename in the map through nowShowIndex and loads the image from local storage or the remote
 * copy.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.LoadImageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FloorGuideZL extends CommonFunctionCallBackActivity {
    private ListView base;
    /**
     * Keys are "1", "2", ... so a floor list with three entries gives keys "1" to "3"; button tags
     * are looked up here as strings.
     */
    private HashMap<String,ArrayList<String>>aboutDataByIndex;
    /**
     * Button ids in tab order; position i belongs to page i+1, so nowShowIndex - 1 indexes this
     * array.
     */
    private int [] allItems;
    private int nowShowIndex;
    /**
     * Intrinsic width of a bundled floor-guide drawable, passed to LoadImageHelper as the width
     * for every row image.
     */
    private int picWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.floorguide_zl);
        ApplicationShare.getCommonList().setupTheme(this);
        Resources res =context.getResources();
        BitmapDrawable bitMap = (BitmapDrawable) res.getDrawable(R.mipmap.floorguide010001);
        picWidth =bitMap.getIntrinsicWidth();
        base =(ListView)findViewById(R.id.base);

        aboutDataByIndex =new HashMap<>();
        // Index 0 of the floor list becomes key "1" so that page numbers line up with the 1-based
        // button tags.
        for(int i=0;i<share.getMemoList.getMemoItem().getFloor().size();i++){
            aboutDataByIndex.put(String.valueOf(i+1),share.getMemoList.getMemoItem().getFloor().get(i));
        }
        nowShowIndex =1;
        allItems =new int []{R.id.about01,R.id.about02,R.id.about03};
        for(int i=0;i<allItems.length;i++){
            ImageButton btn =findViewById(allItems[i]);
            btn.setOnClickListener(showPage);
            if(i ==(nowShowIndex -1))
                btn.setSelected(true);

        }

        showData(nowShowIndex);
    }

    private View.OnClickListener showPage =new View.OnClickListener(){
        @Override
        public void onClick(View v){
            ImageButton btn;
            // The tag must parse as an integer from 1 to allItems.length; parseInt throws on
            // anything else, and other numbers break the array and map lookups.
            int tag =Integer.parseInt(v.getTag().toString());
            // Clicking the button that is already selected does nothing, so the list is not
            // rebuilt.
            if(nowShowIndex !=tag) {
                // The previous button is found through nowShowIndex, so this lookup has to happen
                // before nowShowIndex is overwritten.
                btn =findViewById(allItems[nowShowIndex -1]);
                btn.setSelected(false);
                nowShowIndex = Integer.parseInt(v.getTag().toString());
                btn =(ImageButton)v;
                btn.setSelected(true);
                showData(nowShowIndex);
            }
        }
    };

    public void showData(int arrayIndex){
        ArrayList<String> picArray =aboutDataByIndex.get(String.valueOf(arrayIndex));
        // The array holds only nulls and sets the adapter's row count to the number of filenames;
        // getView reads the real names from the map.
        String [] test=new String[picArray.size()];
        MyCustomAdapter adapter =new MyCustomAdapter(context, R.layout.floorguideitem,test);
        base.setAdapter(adapter);

    }
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row=getLayoutInflater().inflate(R.layout.floorguideitem, parent, false);
            // Reads the current page again through nowShowIndex, so position maps straight to a
            // filename in that page's list.
            ArrayList<String> picArray =aboutDataByIndex.get(String.valueOf(nowShowIndex));
            String filename = picArray.get(position);
            ImageView rowPicIV =(ImageView)row.findViewById(R.id.aboutIV);

            // A copy under the app's files directory in the doctor folder is preferred; otherwise
            // the same filename is loaded from the remote storage URL.
            String urlPath =context.getFilesDir()+ "/doctor/"+filename;
            String cloudPath ="https://hospitalregister.blob.core.windows.net/team/tcmg/doctor/"+filename;

            File f =new File(urlPath);


            if(f.exists()){
                LoadImageHelper.load(f,picWidth,0,rowPicIV);
            }else{
                LoadImageHelper.load(cloudPath,picWidth,0,rowPicIV);
            }


            return row;

        }
    }
}
