/*
 * Shows the bus lines that stop at the hospital, each with its estimated arrival, and refreshes
 * the list about once a minute. The list comes from the stop array that the shared GetBusList
 * already holds. A timer first waits until the next :30 second mark, then asks GetBusList for
 * fresh stop info every 60 seconds. GetBusList answers through getBusStopInfoDidFinish, which
 * either rebuilds the adapter or shows an alert, and in both cases removes the busy cover.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FromHospital extends CommonFunctionCallBackActivity implements GetBusList.Callback {

    private static final String TAG = "FromHospital";
    // Arrival-field values that are a status, not a number of seconds.
    private static final String StatusWords = "尚未發車,交管不停靠,末班車已過,今日未營運";

    private ListView base;
    private MyCustomAdapter listViewAdapter;

    private Handler handler = new Handler();
    /**
     * Each run starts a stop-info request and then reschedules itself 60 seconds later, so the
     * chain keeps going until onDestroy removes it.
     */
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: updateTimer");

            updateData();

            handler.postDelayed(this, 1 * 60 * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        ApplicationShare.getCommonList().setupTheme(this);

        base = findViewById(R.id.base);

        // Fills the list at once from the data the shared GetBusList already holds, before the
        // first timed refresh.
        showData();

        // 對齊到下一個 30 秒時點後再開始定時更新
        @SuppressLint("SimpleDateFormat")
        int second = Integer.valueOf(DateTool.dateToString(Calendar.getInstance().getTime(), "ss"));

        // Delay to the next :30 mark: at second 45 it is 90 - 45 = 45 s, and at second 10 it is 30
        // - 10 = 20 s. At exactly 30 it is 0, so the first refresh runs right away.
        int secondsTime = 0;

        if (second > 30) {
            secondsTime = (60 + 30) - second;
        } else {
            secondsTime = 30 - second;
        }

        handler.removeCallbacks(updateTimer);
        handler.postDelayed(updateTimer, secondsTime * 1000);
    }

    private void updateData() {
        // The cover stays up until getBusStopInfoDidFinish hides it.
        showCover("", "更新中");

        // GetBusList is shared, and setContext also makes this activity its callback, so the
        // result comes back here and not to whichever screen was bound before.
        share.getBusList.setContext(context);
        share.getBusList.getBusStopInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideCover();

        // Stops the refresh chain so that no further requests start after the activity is gone.
        handler.removeCallbacks(updateTimer);
    }

    private void showData() {
        // A new adapter replaces the old one on every refresh, because each successful parse in
        // GetBusList stores a new list object.
        listViewAdapter = new MyCustomAdapter(context, R.layout.fromhospitalitem, share.getBusList.getAllBusStopArray());
        base.setAdapter(listViewAdapter);
    }

    @Override
    public void getBusStopInfoDidFinish(boolean success) {
        // On failure the previous list stays on screen; the cover is hidden either way.
        if (success) {
            showData();
        } else {
            CommonFunction.showAlertDialog(context, "公車動態", "抱歉，目前無法取得公車動態，可能是網路問題，請稍後再試。");
        }

        hideCover();
    }

    @Override
    public void getBusDynamicInfoDidFinish(boolean success) {

    }

    // ArrayAdapter
    public class MyCustomAdapter extends ArrayAdapter<BusStopItem> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                        ArrayList<BusStopItem> busStopArrayList) {
            super(context, textViewResourceId, busStopArrayList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            // Each call inflates a new row rather than reusing convertView, so text sizes set
            // below never carry over from another position.
            row = getLayoutInflater().inflate(R.layout.fromhospitalitem, parent, false);

            // BusStopItem
            BusStopItem busStopItem = share.getBusList.getAllBusStopArray().get(position);
            // The item is read from the shared list by position; that is the same list showData
            // passed to this adapter.
            TextView tv_routerDesc = row.findViewById(R.id.tv_routerDesc);
            tv_routerDesc.setText(String.format(Locale.TAIWAN, "%s %s", busStopItem.getLineNumber(), busStopItem.getRouterDesc()));
            TextView tv_est = row.findViewById(R.id.tv_est);
            TextView tv_arriveTime = row.findViewById(R.id.tv_arriveTime);
            TextView tv_arrived = row.findViewById(R.id.tv_arrived);
            String arriveTimeString = busStopItem.getArriveTime();
            // The countdown is shown only when the bus has not arrived ("0") and the field is not
            // a status word. Every other case, including "0" with a status word, goes to the else
            // branch.
            if (busStopItem.getArrived().equals("0") && StatusWords.indexOf(arriveTimeString) == -1) {
                // 到站前
                if (arriveTimeString.equals("null")) {
                    // The literal text "null" means no estimate: the row shows a placeholder and
                    // returns early, without the 約 prefix or a suffix.
                    tv_arriveTime.setText("無資訊");
                    tv_arrived.setText("");
                    tv_est.setText("");
                    tv_routerDesc.setText(String.format(Locale.TAIWAN, "%s %s", busStopItem.getLineNumber(), busStopItem.getRouterDesc()));
                    return row;
                }
                // arriveTime is in seconds here; 125 gives 2 minutes, anything under 60 gives 0
                // and shows the arriving text. A non-numeric value other than "null" or a status word throws.
                int minutes = Integer.valueOf(arriveTimeString) / 60;
                if (minutes == 0) {
                    // 不到一分鐘即到站
                    tv_arriveTime.setText("進站中");
                    tv_arrived.setText("");
                    tv_est.setText("");
                    tv_routerDesc.setText(String.format(Locale.TAIWAN, "%s %s", busStopItem.getLineNumber(), busStopItem.getRouterDesc()));
                    return row;
                } else {
                    // From here arriveTimeString holds whole minutes; for example, 600 seconds
                    // becomes "10".
                    arriveTimeString = String.valueOf(minutes);
                    tv_arrived.setText("分到院");
                }
            } else {
                // 到站後
                tv_arrived.setText("到站");
            }

            tv_routerDesc.setText(String.format(Locale.TAIWAN, "%s %s", busStopItem.getLineNumber(), busStopItem.getRouterDesc()));

            tv_est.setText("約");

            /**在分到院的時間大於999時(四位數)的格式問題
             */
            if (arriveTimeString.length() >= 4)
                tv_arriveTime.setTextSize(70);
            // Sizes follow string length. A 4-character value such as "1000" or "尚未發車" gets 70,
            // and a 5-character one such as "交管不停靠" gets 60. Shorter values keep the layout's
            // size.
            if (arriveTimeString.length() >= 5)
                tv_arriveTime.setTextSize(60);

            //show null record if the string is "尚未發車","交管不停靠","末班車已過","今日未營運"
            if (StatusWords.indexOf(arriveTimeString) > -1) {
                // A status word reaching this point came through the else branch, which set "到站".
                // Both that suffix and the 約 prefix are cleared, so only the word shows.
                tv_est.setText("");
                tv_arrived.setText("");
            }
            tv_arriveTime.setText(arriveTimeString);

            return row;
        }

    }
}
