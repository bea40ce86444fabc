/*
 * Lists the blood pressure records of the target currently selected in the shared
 * ThreeHypersHelper, rebuilding the list on every onResume so edits made elsewhere appear on
 * return. The hosting DailyList activity owns the scroll position: setup restores it, scrolling
 * saves it once scrolling stops, and a row's update button saves that row's index before the form
 * opens. The update button sends its BPItem as JSON to a DailyListBPUpdateOrInsertFragment that
 * replaces the R.id.replaceFragment container, and it also toggles the host's insert/update and
 * chart buttons.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BP;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.dradetor.mobile.library.data.ThreeHyper.BPItem;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the current target's blood pressure records and opens the edit form for one of them, as
 * the blood sugar and BMI list fragments do.
 */
public class DailyListBPFragment extends Fragment {
    private static final String TAG = DailyListBPFragment.class.getSimpleName();
    /**
     * Set in setup from the host's Application, so it is null before the first onResume.
     */
    private ApplicationShare share;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public DailyListBPFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dailylist_bp_fragment, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the adapter is rebuilt from the target's current list each time
        // the fragment comes back.
        setup();
    }

    private void setup() {
        share = (ApplicationShare) getActivity().getApplication();
        TargetInfo target = share.threeHypersHelper.getNowSelectTarget();
        // A null list and an empty list both count as no data; then only the dialog appears and
        // the list view is left untouched.
        boolean hasData = target.getBpItems() != null && target.getBpItems().size() != 0;
        if (!hasData) {
            showAlertMessage("沒有資料", "目前沒有任何資料可以顯示。");
            return;
        }

        // Looked up in the activity's view tree, not the fragment's own view, so the list must be
        // reachable from the activity.
        ListView lv_DailyList = (ListView) getActivity().findViewById(R.id.lv_DailyList);
        DailyAdapter adapter = new DailyAdapter(getActivity(), target.getBpItems());
        lv_DailyList.setAdapter(adapter);
        // Restores the row the host remembered, e.g. 12 after the user scrolled to row 12 or
        // tapped its update button.
        lv_DailyList.setSelection(((DailyList) getActivity()).getCurrentListViewPosition());

        lv_DailyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saving only when scrolling stops avoids a write on every scroll step; the first
                // visible row index becomes the remembered position.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int positionIndex = lv_DailyList.getFirstVisiblePosition();
                    ((DailyList) getActivity()).setCurrentListViewPosition(positionIndex);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    // Styles the part dstString inside totalString
    private SpannableString mySpannableString(final String totalString, final String dstString) {
        // indexOf finds the first occurrence, e.g. in "120/80 mmHg" the unit spans characters 7 to
        // 11.
        int i1 = totalString.indexOf(dstString);
        int i2 = i1 + dstString.length();
        SpannableString span = new SpannableString(totalString);
        // The size 34 is in pixels, with black text; the null family and link color leave the
        // view's own values in place.
        TextAppearanceSpan textAppearancespan = new TextAppearanceSpan(null, Typeface.NORMAL, 34, ColorStateList.valueOf(Color.parseColor("#000000")), null);
        span.setSpan(textAppearancespan, i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void showAlertMessage(String title, String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(title);
        b.setMessage(message);
        b.setNeutralButton("確定", null);
        // Not cancelable, so the only way out is the 確定 button, which just closes the dialog.
        b.setCancelable(false);
        b.show();
    }

    /**
     * Works directly on the target's own list, which is not copied.
     */
    public class DailyAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<BPItem> list;

        public DailyAdapter(Context context, ArrayList<BPItem> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids follow row order rather than records.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BPItem item = this.list.get(position);
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dailylist_bp_item, null);

            TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
            // Locale.TAIWAN fixes the number format whatever the device locale is.
            tv_info.setText(String.format(Locale.TAIWAN, "%s %s", item.toShowDate(), item.toShowTime()));

            TextView tv_bpInfo = (TextView) view.findViewById(R.id.tv_bpInfo);
            // e.g. systolic 120 and diastolic 80 give "120/80 mmHg", whose unit part is then
            // restyled.
            String info = String.format(Locale.TAIWAN, "%d/%d mmHg", item.getSystolicPressure(), item.getDiastolicPressure());
            tv_bpInfo.setText(mySpannableString(info, "mmHg"));

            TextView tv_heartbeatInfo = (TextView) view.findViewById(R.id.tv_heartbeatInfo);
            // e.g. a heartbeat of 72 gives "72 次/分".
            info = String.format(Locale.TAIWAN, "%d 次/分", item.getHeartbeat());
            tv_heartbeatInfo.setText(mySpannableString(info, "次/分"));

            Button bt_update = (Button) view.findViewById(R.id.bt_update);
            // The row's record travels on the button tag, so the click code below reads the right
            // record for each row.
            bt_update.setTag(item);

            bt_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BPItem item = (BPItem) v.getTag();
                    // indexOf uses BPItem equality; the index it finds becomes the position
                    // restored when this list comes back.
                    int removeIndex = list.indexOf(item);
                    ((DailyList) getActivity()).setCurrentListViewPosition(removeIndex);

                    ImageButton bt_dailyListInsertOrUpdate = (ImageButton) getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
                    // Flips the insert/update button's selected state, while the chart button is
                    // always deselected.
                    bt_dailyListInsertOrUpdate.setSelected(!bt_dailyListInsertOrUpdate.isSelected());
                    ImageButton showWebChartBtm = (ImageButton) getActivity().findViewById(R.id.showWebChartBtm);
                    showWebChartBtm.setSelected(false);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment fragment = new DailyListBPUpdateOrInsertFragment();
                    Bundle data = new Bundle();
                    // The whole record goes under BP_DATA as JSON text, so the form gets the
                    // record's data rather than this list's object.
                    data.putString(DailyListBPUpdateOrInsertFragment.BP_DATA, new Gson().toJson(item, BPItem.class));
                    fragment.setArguments(data);
                    // Swaps whatever fragment sits in R.id.replaceFragment; nothing is added to
                    // the back stack, so back does not undo this swap.
                    ft.replace(R.id.replaceFragment, fragment);
                    ft.commit();
                }
            });

            return view;
        }
    }
}
