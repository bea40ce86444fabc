package com.calvazo.mhbsdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvazo.mhbsdk.R;
import com.calvazo.mhbsdk.domain.DataYearMonth;

import java.util.List;

/**
 * GridView adapter for displaying available data months.
 */
public final class YearMonthGridAdapter extends BaseAdapter {

    /** List of available data months */
    private List<DataYearMonth> yearMonthList;

    /** Activity reference */
    private Activity activity;

    /** Inflater for layout */
    private LayoutInflater inflater;

    /** Item selection listener */
    private OnItemSelectListener listener;

    /**
     * Interface for handling month item selection.
     */
    public interface OnItemSelectListener {
        /**
         * Called when a month item is selected or deselected.
         *
         * @param position the position of the selected item
         */
        void onItemSelected(int position);
    }

    /**
     * Sets the listener for month item selection events.
     *
     * @param listener the listener to be notified on item selection
     */
    public final void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Constructs the adapter with a given list of data months.
     *
     * @param activity      the hosting activity
     * @param yearMonthList the list of {@link DataYearMonth} to display
     */
    public YearMonthGridAdapter(Activity activity, List<DataYearMonth> yearMonthList) {
        this.activity = activity;
        this.yearMonthList = yearMonthList;
    }

    /**
     * Returns the total number of items in the grid.
     *
     * @return the size of the year-month list
     */
    @Override
    public final int getCount() {
        return yearMonthList == null ? 0 : yearMonthList.size();
    }

    /**
     * Returns the data item at the given position.
     *
     * @param position the position in the grid
     * @return the {@link DataYearMonth} object at the position
     */
    @Override
    public final Object getItem(int position) {
        return yearMonthList.get(position);
    }

    /**
     * Returns the item ID for the given position.
     *
     * @param position the position in the grid
     * @return the item ID, same as position
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Returns the view for the given position.
     * Handles checked state and click event for each grid item.
     *
     * @param position    the index of the item
     * @param convertView the recycled view (can be null)
     * @param viewGroup  the parent view group
     * @return the configured view for the item
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup viewGroup) {
        GridViewHolder viewHolder;
        inflater = LayoutInflater.from(activity);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medical_data_dynamic_grid_item, null);
            viewHolder = new GridViewHolder();
            viewHolder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.nhisdk_data_dynamic_grid_item_layout);
            viewHolder.text = (TextView) convertView
                    .findViewById(R.id.nhisdk_data_dynamic_grid_item_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        if (yearMonthList != null && yearMonthList.size() > 0) {
            TextView tv = viewHolder.text;
            if (yearMonthList.get(position).getCheck()) {
                tv.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
                tv.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else {
                tv.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
                tv.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
            }
            viewHolder.text.setText(yearMonthList.get(position).getYearMonth());
            YearMonthGridAdapter adapter = this;
            final GridViewHolder holder = viewHolder;
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (adapter.listener != null) {
                        adapter.listener.onItemSelected(position);
                    }
                    YearMonthGridAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        viewHolder.text.setText("");
        return convertView;
    }

    /**
     * Grid item view holder to reuse view references.
     */
    static final class GridViewHolder {
        private RelativeLayout layout;
        private TextView text;
    }
}
