/*
 * Lists the BMI records of the currently selected target and opens one of them for editing when
 * its update button is tapped. Each resume rereads the target from the application object. If it
 * has no BMI items, a dialog is shown and nothing is bound. Otherwise an adapter is built over
 * that list and the view scrolls to the position stored in the hosting DailyList activity. Both a
 * scroll coming to rest and a tap on an update button write that position back to the activity, so
 * the list reopens where the user left it. The update button swaps in
 * DailyListBMIUpdateOrInsertFragment with the record passed as Gson JSON.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BMI;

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
import com.dradetor.mobile.library.data.ThreeHyper.BMIItem;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DailyListBMIFragment extends Fragment {
    private static final String TAG = DailyListBMIFragment.class.getSimpleName();
    private ApplicationShare share;

    public DailyListBMIFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment system attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.dailylist_bmi_fragment, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt from the target's current items every time the fragment returns
        // to the front, not just on first creation.
        setup();
    }

    private void setup() {
        share = (ApplicationShare) getActivity().getApplication();
        TargetInfo target = share.threeHypersHelper.getNowSelectTarget();
        // A null list and an empty list both count as no data; the ListView then gets no adapter
        // and the stored position is left untouched.
        boolean hasData = target.getBmiItems() != null && target.getBmiItems().size() != 0;
        if (!hasData) {
            showAlertMessage("沒有資料", "目前沒有任何資料可以顯示。");
            return;
        }

        // Looked up through the activity, which finds the fragment's own list because the view is
        // already attached by the time onResume runs.
        ListView lv_DailyList = (ListView) getActivity().findViewById(R.id.lv_DailyList);
        DailyAdapter adapter = new DailyAdapter(getActivity(), target.getBmiItems());
        lv_DailyList.setAdapter(adapter);
        // Restores the first visible row saved by the scroll listener or by the update button
        // below.
        lv_DailyList.setSelection(((DailyList) getActivity()).getCurrentListViewPosition());

        lv_DailyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saved only when scrolling stops, so a fling stores one final position rather
                // than every step.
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
        // dstString must occur in totalString, and both callers append it themselves; only its
        // first occurrence is styled. For "72.5 kg" and "kg", i1 = 5 and i2 = 7.
        int i1 = totalString.indexOf(dstString);
        int i2 = i1 + dstString.length();
        SpannableString span = new SpannableString(totalString);
        // The size of 34 is in pixels, and the color is black. The null family and link color
        // leave the TextView's own values in place.
        TextAppearanceSpan textAppearancespan = new TextAppearanceSpan(null, Typeface.NORMAL, 34, ColorStateList.valueOf(Color.parseColor("#000000")), null);
        span.setSpan(textAppearancespan, i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void showAlertMessage(String title, String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(title);
        b.setMessage(message);
        b.setNeutralButton("確定", null);
        // Not cancelable, so only the button dismisses the dialog.
        b.setCancelable(false);
        b.show();
    }

    /**
     * Adapter over the target's BMIItem list reference as passed in; item ids are simply
     * positions.
     */
    public class DailyAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<BMIItem> list;

        public DailyAdapter(Context context, ArrayList<BMIItem> list) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BMIItem item = this.list.get(position);
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a fresh row instead of reusing convertView, so the tag and
            // listener are set anew for every row.
            View view = inflater.inflate(R.layout.dailylist_bmi_item, null);

            TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
            String info = item.toShowDate();
            tv_info.setText(info);

            TextView tv_bodyInfo = (TextView) view.findViewById(R.id.tv_bodyInfo);
            // "0.#" keeps at most one decimal and drops a zero fraction: 72.0 shows as "72" and
            // 72.46 as "72.5".
            DecimalFormat decimalFormat = new DecimalFormat("0.#");
            info = String.format(Locale.TAIWAN, "%s kg", decimalFormat.format(item.getWeight()));
            tv_bodyInfo.setText(mySpannableString(info, "kg"));

            TextView tv_bmiInfo = (TextView) view.findViewById(R.id.tv_bmiInfo);
            // "%%" is a literal percent sign, so a BMI of 22.4 becomes "22.4 %".
            info = String.format(Locale.TAIWAN, "%s %%", decimalFormat.format(item.getBMI()));
            tv_bmiInfo.setText(mySpannableString(info, "%"));

            Button bt_update = (Button) view.findViewById(R.id.bt_update);
            // The row's item rides on the button so the click handler reads the tapped record from
            // the view it receives.
            bt_update.setTag(item);

            bt_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BMIItem item = (BMIItem) v.getTag();
                    // The tag holds an element of list, so indexOf finds it; that index is saved
                    // as the scroll position, and the list reopens on this row after the form
                    // closes.
                    int removeIndex = list.indexOf(item);
                    ((DailyList) getActivity()).setCurrentListViewPosition(removeIndex);

                    ImageButton bt_dailyListInsertOrUpdate = (ImageButton) getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
                    // Flips the activity's insert/update button state and deselects the chart
                    // button so they match the form being shown.
                    bt_dailyListInsertOrUpdate.setSelected(!bt_dailyListInsertOrUpdate.isSelected());
                    ImageButton showWebChartBtm = (ImageButton) getActivity().findViewById(R.id.showWebChartBtm);
                    showWebChartBtm.setSelected(false);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment fragment = new DailyListBMIUpdateOrInsertFragment();
                    Bundle data = new Bundle();
                    // Any arguments bundle makes the form fragment treat the record as an update;
                    // the record itself travels as JSON under BMI_DATA.
                    data.putString(DailyListBMIUpdateOrInsertFragment.BMI_DATA, new Gson().toJson(item, BMIItem.class));
                    fragment.setArguments(data);
                    ft.replace(R.id.replaceFragment, fragment);
                    ft.commit();
                }
            });

            return view;
        }
    }
}
