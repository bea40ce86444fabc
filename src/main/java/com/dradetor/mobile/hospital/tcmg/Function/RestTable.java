/*
 * Shows a list of RestTableItem records (date, department, doctor and three time fields) fetched
 * by a GetRestTable kept on the shared application object. onCreate reuses that fetcher's data
 * when it already holds a network result; otherwise it shows a loading cover and waits for the
 * fetcher's callback before filling the list. showData gives MyCustomAdapter an array only to set
 * the row count, while each row reads its item from restTableItemList by position, so that list
 * must be set before showData runs. onActivityResult closes this screen when a later one returns
 * RESULT_OK.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.GetRestTable;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.RestTableItem;

import java.util.ArrayList;
import java.util.Locale;

public class RestTable extends CommonFunctionCallBackActivity {

    private ListView base;

    private ArrayList<RestTableItem> restTableItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.rest_table);
        ApplicationShare.getCommonList().setupTheme(this);
        share.setGotoNextPage(false);

        base = (ListView) findViewById(R.id.base);

        // The fetcher is created once and kept on share, so its data survives leaving and
        // reopening this screen.
        if (share.getRestTable == null) {
            share.getRestTable = new GetRestTable();
        }
        // When data was already fetched, the list is shown at once and no network call is made. An
        // empty result still shows the alert and an empty list.
        if (share.getRestTable.isGetInternetData()) {
            restTableItemList = share.getRestTable.getRestTableItemList();
            if (restTableItemList.size() == 0) {
                CommonFunction.showAlertDialog(context, "","目前沒有停代診資訊");
            }
            showData();
            return;
        }
        // The cover stays up until the callback reports; on failure it is hidden and an alert is shown.
        showCover("","資料加載中");
        // On success, showData runs before hideCover so the list is filled when the cover goes. On
        // failure restTableItemList stays unset and no rows are drawn.
        share.getRestTable.startToGetData(new GetRestTable.Callback() {
            @Override
            public void getRestTableDidFinish(boolean success) {
                if (success) {
                    restTableItemList = share.getRestTable.getRestTableItemList();
                    if (restTableItemList.size() == 0) {
                        CommonFunction.showAlertDialog(context, "","目前沒有停代診資訊");
                    }
                    showData();
                    hideCover();
                } else {
                    hideCover();
                    CommonFunction.showAlertDialog(context, "","資料加載失敗");
                }
            }
        });
    }

    /**
     * The array holds only nulls. Its length makes the adapter's row count equal the list size,
     * e.g. 3 items give 3 rows whose getView calls read items 0 to 2.
     */
    public void showData() {
        String[] objectArray = new String[restTableItemList.size()];
        base.setAdapter(new MyCustomAdapter(context, R.layout.rest_table_item, objectArray));
    }

    //CallBack
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from a later screen sets the go-to-next-page flag and closes this one too.
        // Result code 1002 is passed on to onUserLeaveHint.
        if (resultCode == Activity.RESULT_OK) {
            share.setGotoNextPage(true);
            finish();
        }
        else if (resultCode == 1002) {
            this.onUserLeaveHint();
        }
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.rest_table_item, parent, false);

            RestTableItem rti = restTableItemList.get(position);
            TextView dateTV  = (TextView) row.findViewById(R.id.dateTV);
            TextView infoTV   = (TextView) row.findViewById(R.id.infoTV);
            TextView time1TV   = (TextView) row.findViewById(R.id.time1TV);
            TextView time2TV   = (TextView) row.findViewById(R.id.time2TV);
            TextView time3TV   = (TextView) row.findViewById(R.id.time3TV);

            dateTV.setText(rti.getDate());
            // Department and doctor share one field, e.g. department "A" and doctor "B" give "A /
            // B".
            infoTV.setText(String.format(Locale.TAIWAN,"%s / %s",rti.getDept(),rti.getDoctor()));
            time1TV.setText(rti.getTime1());
            time2TV.setText(rti.getTime2());
            time3TV.setText(rti.getTime3());

            return row;
        }
    }

}
