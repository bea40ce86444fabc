/*
 * Shows one bus route's stops, each with its arrival estimate and a status icon, and lets the user
 * switch between the route's two directions when it has more than one. The route ID comes from the
 * BusID intent extra and selects data the shared GetBusList already holds. A timer aligned to the
 * next :30 second mark then requests fresh dynamic info every 60 seconds, and
 * getBusDynamicInfoDidFinish redraws through showData. The selected direction lives in
 * mDirectionSelectIndex: directionClick sets it, and both showData and the adapter read it.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 公車動態頁面
 */
public class ToHospital extends CommonFunctionCallBackActivity implements GetBusList.Callback {

    private static final String TAG = "ToHospital";

    /**
     * Intent extra key that holds the route ID this screen shows.
     */
    public static final String BusID = "BusID";                  // bus >> id
    private String mBusIDString;                                    // bus id字串型態
    /**
     * Index into the route's direction list; it is 0 until a direction label is clicked.
     */
    private int mDirectionSelectIndex;                              // direction選擇索引
    /**
     * View ID of the selected direction label, kept so its selection can be cleared on the next
     * click.
     */
    private int mLastSelectID;                                      // 上次所選ID
    /**
     * Intrinsic width of the bus0501 image, used as the maximum width of the direction labels.
     */
    private int mTitleWidth;                                        // 題目寬度
    private ListView base;
    private MyCustomAdapter listViewAdapter;

    private Handler handler = new Handler();
    /**
     * Each run requests this route's dynamic info and then reschedules itself 60 seconds later,
     * until onDestroy removes it.
     */
    private Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: updateTimer");

            updateData();

            handler.postDelayed(this, 1 * 60 * 1000);
        }
    };

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tohospital);
        ApplicationShare.getCommonList().setupTheme(this);

        base = findViewById(R.id.base);

        // 初始化公車動態ID
        mBusIDString = getIntent().getStringExtra(BusID);
        // The cast expects a bitmap drawable; only its intrinsic width is kept.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.bus0501);
        mTitleWidth = bitmapDrawable.getIntrinsicWidth();
        mDirectionSelectIndex = 0;
        // Matches the Go label that showData marks as selected on the first build, so the first
        // click on the other label clears it.
        mLastSelectID = R.id.directionGoTV;
        // Draws at once from data already held. This needs an entry under mBusIDString; otherwise
        // get returns null and showData throws.
        showData();

        // 對齊到下一個 30 秒時點後再開始定時更新
        @SuppressLint("SimpleDateFormat")
        int second = Integer.valueOf(DateTool.dateToString(Calendar.getInstance().getTime(), "ss"));

        // Waits until the next :30 mark: second 50 gives 90 - 50 = 40 s, second 12 gives 18 s, and
        // second 30 gives 0.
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
        showCover("", "更新中");

        // Makes this activity the shared GetBusList's callback, so the reply reaches
        // getBusDynamicInfoDidFinish here.
        share.getBusList.setContext(context);
        share.getBusList.getBusDynamicInfoWithBusId(mBusIDString);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideCover();

        // Stops the refresh chain once the activity is gone.
        handler.removeCallbacks(updateTimer);
    }


    public void directionClick(View v) {
        int id = v.getId();
        // Clicking the label that is already selected does nothing.
        if (mLastSelectID != id) {
            TextView lastSelectedTextView = findViewById(mLastSelectID);
            lastSelectedTextView.setSelected(false);
            TextView textView = (TextView) v;
            textView.setSelected(true);
            mLastSelectID = id;
            // Labels carry numeric tags offset by 1001, so tag "1001" gives index 0 and tag "1002"
            // gives index 1.
            int position = Integer.valueOf(v.getTag().toString()) - 1001;
            mDirectionSelectIndex = position;
            // 重新整理
            showData();
        }
    }

    private void showData() {
        // Looked up by route ID. The map from GetBusList is keyed by the first item's line number,
        // so this finds data only when the two match.
        ArrayList<BusDynamicItem> busDynamicItemArr = share.getBusList.getBusDynamicInfoByLineNumber().get(mBusIDString);

        // 題目區塊
        LinearLayout directionAreaLayout = findViewById(R.id.directionArea);
        TextView directionGoTextView = directionAreaLayout.findViewById(R.id.directionGoTV);
        TextView directionBackTextView = directionAreaLayout.findViewById(R.id.directionBackTV);
        // 限制最大寬度
        directionGoTextView.setMaxWidth(mTitleWidth);
        directionBackTextView.setMaxWidth(mTitleWidth);

        // With a single direction, the selector is hidden and its labels are cleared.
        if (busDynamicItemArr.size() == 1) {
            // 區塊設定
            directionAreaLayout.setVisibility(View.GONE);

            directionGoTextView.setText("");
            directionBackTextView.setText("");
        } else {
            // The Go label is marked selected only on the first build; later refreshes keep the
            // user's choice.
            if (listViewAdapter == null) {
                TextView tv = directionAreaLayout.findViewById(R.id.directionGoTV);
                tv.setSelected(true);
            }
            // Each direction is labelled by its last stop. A direction with no stops would make
            // count - 1 negative and throw.
            int busStopCount0 = busDynamicItemArr.get(0).getBusDynamicDetailItems().size();
            int busStopCount1 = busDynamicItemArr.get(1).getBusDynamicDetailItems().size();

            // 各方向的終點站名
            String busStopNameBack0 = busDynamicItemArr.get(0).getBusDynamicDetailItems().get(busStopCount0 - 1).getBusStopName();
            String busStopNameBack1 = busDynamicItemArr.get(1).getBusDynamicDetailItems().get(busStopCount1 - 1).getBusStopName();

            directionGoTextView.setText(String.format(Locale.TAIWAN, "往%s", busStopNameBack0));
            directionBackTextView.setText(String.format(Locale.TAIWAN, "往%s", busStopNameBack1));

            // 區塊設定
            directionAreaLayout.setVisibility(View.VISIBLE);

            // Resize
            if (busStopNameBack0.length() > 5) {
                // Names longer than 5 characters get 16sp; names of 5 or fewer get 25sp.
                directionGoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            } else {
                directionGoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            }

            if (busStopNameBack1.length() > 5) {
                directionBackTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            } else {
                directionBackTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25f);
            }
        }

        // 列表區域
        ArrayList<BusDynamicDetailItem> busDynamicDetailItemArr = busDynamicItemArr.get(mDirectionSelectIndex).getBusDynamicDetailItems();
        // A new adapter over the selected direction's stops replaces the old one on every redraw.
        // This is also what makes listViewAdapter non-null after the first build.
        listViewAdapter = new MyCustomAdapter(context, R.layout.tohospitalitem, busDynamicDetailItemArr);
        base.setAdapter(listViewAdapter);
    }

    @Override
    public void getBusDynamicInfoDidFinish(boolean success) {
        // On failure the previous list stays on screen; the cover is hidden either way.
        if (success) {
            showData();
        } else {
            CommonFunction.showAlertDialog(context, "公車動態", "抱歉，目前無法取得公車動態，可能是網路問題，請稍後再試。");
        }

        hideCover();
    }

    @Override
    public void getBusStopInfoDidFinish(boolean success) {

    }

    // ArrayAdapter
    public class MyCustomAdapter extends ArrayAdapter<BusDynamicDetailItem> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                        ArrayList<BusDynamicDetailItem> busStopArrayList) {
            super(context, textViewResourceId, busStopArrayList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 實體化
            View row;
            // A new row is inflated each time instead of reusing convertView, so earlier text
            // sizes and images never carry over.
            row = getLayoutInflater().inflate(R.layout.tohospitalitem, parent, false);

            // BusDynamicDetailItem
            BusDynamicDetailItem busDynamicDetailItem = share.getBusList.getBusDynamicInfoByLineNumber().get(mBusIDString).get(mDirectionSelectIndex).getBusDynamicDetailItems().get(position);
            ImageView busStatusImageView = row.findViewById(R.id.iv_busStatusImage);
            TextView arriveTimeTextView = row.findViewById(R.id.tv_arriveTime);
            TextView busStopNameTextView = row.findViewById(R.id.tv_busStopName);
            ImageView timeBackgroundImage = row.findViewById(R.id.iv_timeBackgroundImage);
            String arriveTime = busDynamicDetailItem.getArriveTime();
            // Stays 0 for a bus that has arrived. For one not yet arrived it holds whole minutes:
            // 130 s gives 2, and 45 s gives 0. A non-numeric time in that case throws.
            int minutes = 0;
            if (busDynamicDetailItem.getArrived().equals("0")) {
                // 未到站
                minutes = Integer.valueOf(arriveTime) / 60;
            }

            // busStatusImage
            int type = busDynamicDetailItem.getDisplayImageType();
            // The type picks the icon set. Within each set, the 02 image marks a bus that has not
            // arrived and is under a minute away, and the 01 image covers all other cases. Any
            // other type value sets no image and leaves the layout's default.
            switch (type) {
                case 0:
                    if (busDynamicDetailItem.getArrived().equals("0") && minutes == 0) {
                        // 將到
                        busStatusImageView.setBackgroundResource(R.mipmap.bus2002);
                    } else {
                        // 未到 or 到
                        busStatusImageView.setBackgroundResource(R.mipmap.bus2001);
                    }
                    break;
                case 1:
                    if (busDynamicDetailItem.getArrived().equals("0") && minutes == 0) {
                        // 將到
                        busStatusImageView.setBackgroundResource(R.mipmap.bus1902);
                    } else {
                        // 未到 or 到
                        busStatusImageView.setBackgroundResource(R.mipmap.bus1901);
                    }
                    break;
                case 2:
                    if (busDynamicDetailItem.getArrived().equals("0") && minutes == 0) {
                        // 將到
                        busStatusImageView.setBackgroundResource(R.mipmap.bus2102);
                    } else {
                        // 未到 or 到
                        busStatusImageView.setBackgroundResource(R.mipmap.bus2101);
                    }
                    break;
            }

            // Names longer than 8 characters shrink to 16; shorter names keep the layout's size.
            if (busDynamicDetailItem.getBusStopName().length() > 8) {
                busStopNameTextView.setTextSize(16f);
            }

            // arriveTimeText
            if (busDynamicDetailItem.getArrived().equals("0")) {
                // 到站前
                if (minutes == 0) {
                    // Under a minute away: no number is shown, and the bus2202 background takes
                    // the place of bus2201.
                    arriveTimeTextView.setText("");
                    timeBackgroundImage.setBackgroundResource(R.mipmap.bus2202);
                    busStopNameTextView.setText(busDynamicDetailItem.getBusStopName());

                    return row;

                } else {
                    // For example, 600 seconds shows "10 分".
                    arriveTime = String.valueOf(minutes);
                    arriveTimeTextView.setText(String.format("%s 分", arriveTime));
                }

            } else {
                // 到站後
                arriveTimeTextView.setText(busDynamicDetailItem.getArriveTime());
            }

            // Reached for a minutes count or for an arrived bus; the under-a-minute case already
            // returned above with its own background.
            timeBackgroundImage.setBackgroundResource(R.mipmap.bus2201);
            busStopNameTextView.setText(busDynamicDetailItem.getBusStopName());

            return row;
        }

    }

}
