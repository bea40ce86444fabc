/*
 * Shows the blood sugar readings of the currently selected target as a list and opens the edit
 * form for a tapped reading. On every resume, setup reads the target from the application-wide
 * helper. If it has no readings, setup shows an alert and stops; otherwise it binds a DailyAdapter
 * to the activity's list view and restores the scroll position kept by the DailyList activity.
 * When scrolling stops, the first visible position is saved back to that activity. A row's update
 * button saves its index and swaps in DailyListBSUpdateOrInsertFragment, passing the reading as
 * JSON under BS_DATA. The host activity must be a DailyList, since it is cast to one.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BS;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.DailyList;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.ThreeHyper.BSItem;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

public class DailyListBSFragment extends Fragment {
    /**
     * Stored periods are used as indexes into values(), both here and in the edit form, so each
     * constant's value must equal its position: eatBefore is 0 and eatAfter is 1.
     */
    public enum BSMeasurePeriod
    {
        eatBefore(0,"餐前"),
        eatAfter(1, "餐後");

        private final int value;
        private final String desc;

        BSMeasurePeriod(int value, String desc)
        {
            this.value = value; this.desc = desc;
        }
        public int getValue() { return value; }
        public String getDesc() { return desc; }
    }

    /**
     * Inner class so row handlers can reach the fragment's activity. It keeps the list reference
     * it is given, so indexOf in a row handler searches that same list.
     */
    public class DailyAdapter extends BaseAdapter {

        private final ArrayList<BSItem> list;
        private final Context context;

        public DailyAdapter(Context context, ArrayList<BSItem> list)
        {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            return this.list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BSItem item = list.get(i);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.dailylist_bs_item, null);

            // tv_info tv_period tv_measureValue bt_update
            TextView tv_info = (TextView)view.findViewById(R.id.tv_info);
            tv_info.setText(String.format(Locale.TAIWAN, "%s %s", item.toShowDate(), item.toShowTime()));

            TextView tv_period = (TextView)view.findViewById(R.id.tv_period);
            // The stored period picks the enum constant by position; any value other than 0 or 1
            // throws ArrayIndexOutOfBoundsException.
            tv_period.setText(BSMeasurePeriod.values()[item.getPeriod()].getDesc());

            // Example: a value of 120 gives "120 mg/dL", so nStart is 4 and the span covers
            // characters 4 to 9, the five characters of the unit. TextAppearanceSpan takes its
            // size in pixels, so the unit is drawn at 34 px in plain black.
            String targetSugar = String.format(Locale.TAIWAN, "%d %s",  item.getMeasureValue(), "mg/dL");
            int nStart = targetSugar.indexOf("mg/dL");
            SpannableString spannableString = new SpannableString(targetSugar);
            int nTextColor = Color.parseColor("#000000");
            spannableString.setSpan(
                    new TextAppearanceSpan(null, Typeface.NORMAL, 34,
                            ColorStateList.valueOf(nTextColor), null),
                    nStart, nStart + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tv_measureValue = (TextView)view.findViewById(R.id.tv_measureValue);
            tv_measureValue.setText(spannableString);

            Button bt_update = (Button)view.findViewById(R.id.bt_update);
            // The tag carries the row's item so the click handler can read it back from the
            // clicked view.
            bt_update.setTag(item);
            bt_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BSItem clickItem = (BSItem) view.getTag();
                    // The index is stored in the activity so the list can reopen at this row when
                    // setup restores the selection.
                    int clickIndex = list.indexOf(clickItem);

                    ((DailyList)DailyListBSFragment.this.getActivity()).setCurrentListViewPosition(clickIndex);

                    ImageButton dailyListInsertOrUpdate = DailyListBSFragment.this.getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
                    // Flips the activity's insert/update button; the form's cancel path flips it
                    // back.
                    dailyListInsertOrUpdate.setSelected(!dailyListInsertOrUpdate.isSelected());
                    //呼叫新的fragment畫面
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    DailyListBSUpdateOrInsertFragment dailyListBSUpdateOrInsertFragment = new DailyListBSUpdateOrInsertFragment();
                    Bundle args = new Bundle();

                    // The form parses this JSON back in onStart, and the presence of arguments
                    // switches it into update mode.
                    String bsJsonString = new Gson().toJson(clickItem, BSItem.class);
                    args.putString(DailyListBSUpdateOrInsertFragment.BS_DATA, bsJsonString);
                    dailyListBSUpdateOrInsertFragment.setArguments(args);
                    // Replaces the shared container without adding to the back stack.
                    fragmentTransaction.replace(R.id.replaceFragment, dailyListBSUpdateOrInsertFragment);

                    fragmentTransaction.commit();

                }
            });
            return view;
        }
    }

    private static final String TAG = "DailyListBSFragment";

    private ApplicationShare share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dailylist_bs_fragment, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding on every resume makes the list reflect readings changed by the form.
        setup();
    }

    private void setup()
    {
        share = (ApplicationShare) getActivity().getApplication();
        TargetInfo nowTargetInfo = share.threeHypersHelper.getNowSelectTarget();

        // A null or empty reading list only raises the alert; the list view is left without an
        // adapter.
        final boolean measureDataAvailable = !(nowTargetInfo.getBsItems() == null || nowTargetInfo.getBsItems().size() == 0);
        if(!measureDataAvailable) {
            showAlertMessage("沒有資料", "目前沒有任何資料可以顯示。");
            return;
        }

        final ListView lv_DailyList = this.getActivity().findViewById(R.id.lv_DailyList);
        DailyAdapter dbSelectInfoAdapter = new DailyAdapter(this.getActivity(), nowTargetInfo.getBsItems());
        lv_DailyList.setAdapter(dbSelectInfoAdapter);
        // Restores the position saved by a row click or by the last scroll.
        lv_DailyList.setSelection(((DailyList)this.getActivity()).getCurrentListViewPosition());
        lv_DailyList.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // 停止捲動
                if(i== SCROLL_STATE_IDLE) {
                    // Saved only once scrolling is idle, so the activity keeps the top row from
                    // when the user stopped.
                    int nPosition = lv_DailyList.getFirstVisiblePosition();
                    ((DailyList)DailyListBSFragment.this.getActivity()).setCurrentListViewPosition(nPosition);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }
    /**
     * Non-cancelable alert whose single neutral button only dismisses it.
     */
    private void showAlertMessage(final String title, final String msg)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNeutralButton("確定", null);
        dialog.setCancelable(false);
        dialog.show();
    }
}
