/*
 * Drives an expandable list in which each MedicalInfoData category is a group with exactly one
 * child row. The group row shows the category name, two coloured labels and an expand arrow. The
 * child row holds a per-category toggle and one block per history entry that has a year, each
 * block a grid of months backed by its own YearMonthGridAdapter. Selection lives in the data
 * objects: isAllSelect on each category and getCheck on each month. The allSelected field mirrors
 * the external select-all button. Each click changes the data, then calls refreshAllSelectedState,
 * then updateSelectAllButton, then notifyDataSetChanged, and that order keeps the flag and the
 * button styling in step.
 */
package com.calvazo.mhbsdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvazo.mhbsdk.R;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.List;

/**
 * Expandable adapter for displaying medical data in a 3-level structure.
 */
public final class MedicalDataExpandableAdapter extends BaseExpandableListAdapter {

    /** List of medical category data */
    List<MedicalInfoData> infoList;

    /** Activity reference */
    private Activity activity;

    /** Layout inflater */
    private LayoutInflater inflater;

    /** Flag indicating whether all items are selected */
    boolean allSelected;

    /** Button for selecting all items */
    private TextView selectAllButton;

    /** Maps group positions to their arrow ImageView */
    private SparseArray<ImageView> arrowViews;

    /**
     * Constructor.
     *
     * @param activity       the hosting activity
     * @param infoList       list of medical data entries
     * @param selectAllButton select all TextView from parent layout
     */
    public MedicalDataExpandableAdapter(Activity activity, List<MedicalInfoData> infoList,
            TextView selectAllButton) {
        // One inflater, built from the activity, is reused for every group and child row inflated
        // by this adapter.
        inflater = LayoutInflater.from(activity);
        this.infoList = infoList;
        this.activity = activity;
        // Keyed by group position; each getGroupView call overwrites the entry for its position
        // before setting the arrow icon.
        arrowViews = new SparseArray<>();
        // Starts false whatever the data holds; it only reflects the data after
        // refreshAllSelectedState or toggleSelectAll has run.
        allSelected = false;
        this.selectAllButton = selectAllButton;
    }

    /**
     * Returns the data information list.
     *
     * @return list of {@link MedicalInfoData}
     */
    public final List<MedicalInfoData> getInfoList() {
        // Returns the held list reference itself, so the selection flags this adapter writes into
        // its elements can be read back from it.
        return infoList;
    }

    /**
     * Returns the number of groups.
     *
     * @return number of groups
     */
    @Override
    public final int getGroupCount() {
        return infoList.size();
    }

    /**
     * Returns the group object at the given position.
     *
     * @param groupPosition position of the group
     * @return group object
     */
    @Override
    public final Object getGroup(int groupPosition) {
        return infoList.get(groupPosition);
    }

    /**
     * Returns the group ID.
     *
     * @param groupPosition position of the group
     * @return group ID (same as position)
     */
    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Returns the number of children in the specified group.
     *
     * @param groupPosition group position
     * @return number of children
     */
    @Override
    public final int getChildrenCount(int groupPosition) {
        // Each category has a single child row, and that row lays out all of the category's years
        // and months.
        return 1;
    }

    /**
     * Returns the child object at the specified position.
     *
     * @param groupPosition the group position
     * @param childPosition the child position
     * @return child object
     */
    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // The child is the category object itself, since the one child row renders the whole
        // category.
        return infoList.get(groupPosition);
    }

    /**
     * Returns the ID of a child.
     *
     * @param groupPosition the group position
     * @param childPosition the child position
     * @return child ID (same as group position)
     */
    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // With only one child per group, the group position is enough to identify the child.
        return groupPosition;
    }

    /**
     * Returns whether the IDs are stable across changes to the underlying data.
     *
     * @return {@code false}
     */
    @Override
    public final boolean hasStableIds() {
        // Ids are plain positions, so they change when the list changes.
        return false;
    }

    /**
     * Returns the view for group at given position.
     *
     * @param groupPosition group index
     * @param isExpanded    true if the group is expanded
     * @param convertView   reused view if available
     * @param parent        parent ViewGroup
     * @return the configured group view
     */
    @Override
    public final View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Standard view-holder reuse: the lookups run only for a freshly inflated row, and
        // recycled rows read the holder back from the tag.
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medical_data_list_group, parent, false);
            holder = new GroupViewHolder();
            holder.categoryName = (TextView) convertView
                    .findViewById(R.id.nhisdk_data_production_category_name);
            holder.allChoiceButton = (TextView) convertView
                    .findViewById(R.id.nhisdk_data_production_all_choice_btn);
            holder.itemByItemButton = (TextView) convertView
                    .findViewById(R.id.nhisdk_data_production_item_by_item_btn);
            holder.arrowImage = (ImageView) convertView
                    .findViewById(R.id.nhisdk_data_production_arrow_image);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Every binding path below sets both label colours, so no styling is carried over from the
        // previous use of a recycled row.
        holder.categoryName.setText(infoList.get(groupPosition).getoCtgyName());

        // A fully selected category highlights the all-choice label and greys the item-by-item
        // label.
        if (infoList.get(groupPosition).isAllSelect()) {
            holder.allChoiceButton
                    .setTextColor(activity.getResources().getColor(R.color.color_bottom_blue));
            holder.itemByItemButton.setTextColor(Color.GRAY);
            List<MedicalDataHistory> dh = infoList.get(groupPosition).getoDataHistory();
            // Called in both branches, so the item-by-item label's visibility always matches the
            // current category's years.
            setVisibilityByYear(holder.itemByItemButton, dh);
        } else {
            List<MedicalDataHistory> dh = infoList.get(groupPosition).getoDataHistory();
            setVisibilityByYear(holder.itemByItemButton, dh);

            // Becomes true if any month in any history entry is checked; later matches leave it
            // true, so the result is "at least one checked".
            boolean numberDataChecked = false;
            if (dh != null && dh.size() > 0) {
                for (MedicalDataHistory m : dh) {
                    if (m != null) {
                        if (m.getDataYearMonthList() != null && m.getDataYearMonthList().size() > 0) {
                            for (DataYearMonth y : m.getDataYearMonthList()) {
                                if (y.getCheck()) {
                                    if (!numberDataChecked) {
                                        numberDataChecked = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Partial selection highlights item-by-item and greys all-choice. With nothing
            // checked, both labels are grey.
            if (numberDataChecked) {
                holder.allChoiceButton.setTextColor(Color.GRAY);
                holder.itemByItemButton
                        .setTextColor(
                                activity.getResources().getColor(R.color.color_bottom_blue));
            } else {
                holder.allChoiceButton.setTextColor(Color.GRAY);
                holder.itemByItemButton.setTextColor(Color.GRAY);
            }
        }

        // Records this row's arrow under its position, then picks the icon from the expanded state
        // passed in by the list.
        arrowViews.put(groupPosition, holder.arrowImage);

        if (isExpanded) {
            arrowViews.get(groupPosition).setImageResource(R.drawable.number_arrow_up_icon_size);
        } else {
            arrowViews.get(groupPosition).setImageResource(R.drawable.number_arrow_down_icon_size);
        }

        return convertView;
    }

    /**
     * Counts history entries whose year is null or empty. The label becomes INVISIBLE, so it keeps
     * its space, when the list is null or empty or when every entry lacks a year. Otherwise it
     * becomes VISIBLE. Example: three entries, two with blank years, give count 2, not 3, so the
     * label shows.
     */
    private static void setVisibilityByYear(TextView textView, List<MedicalDataHistory> dataHistory) {
        boolean emptyYear = false;
        int count = 0;
        if (dataHistory != null && dataHistory.size() > 0) {
            for (MedicalDataHistory m : dataHistory) {
                if (m.getoYear() == null || m.getoYear().equals("")) {
                    count++;
                }
            }
            if (count != dataHistory.size()) {
                emptyYear = false;
            } else {
                emptyYear = true;
            }
        } else {
            emptyYear = true;
        }

        if (emptyYear) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the view for child at given position.
     *
     * @param groupPosition group index
     * @param childPosition child index
     * @param isLastChild   true if it's the last child
     * @param convertView   reused view if available
     * @param parent        parent ViewGroup
     * @return the configured child view
     */
    @Override
    public final View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // The holder is final because the click listener below is built while binding this row.
        final ChildViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medical_data_list_child, parent, false);
            holder = new ChildViewHolder();
            holder.hintText = (TextView) convertView
                    .findViewById(R.id.nhisdk_data_list_child_hint_txt);
            holder.dynamicLayout = (LinearLayout) convertView
                    .findViewById(R.id.nhisdk_data_list_child_dynamic_layout);
            holder.allCheckButton = (TextView) convertView
                    .findViewById(R.id.nhisdk_data_list_child_all_check_btn);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // The per-category toggle is drawn as checked (checked background, white text) when the
        // category is fully selected, and grey otherwise.
        if (infoList.get(groupPosition).isAllSelect()) {
            holder.allCheckButton
                    .setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            holder.allCheckButton
                    .setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            holder.allCheckButton
                    .setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            holder.allCheckButton
                    .setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }

        // Kept so the month-grid listener, an inner class of another inner class, can trigger a
        // redraw of this adapter.
        final MedicalDataExpandableAdapter adapter = this;
        // Each click flips the category's flag and sets every month to the new value. The refresh
        // and redraw run only inside the non-empty history check.
        holder.allCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The old value is read before flipping, and its negation becomes the value
                // written to every month.
                boolean isAllSelect = infoList.get(groupPosition).isAllSelect();
                infoList.get(groupPosition).setAllSelect(!isAllSelect);

                List<MedicalDataHistory> dh = infoList.get(groupPosition).getoDataHistory();
                if (dh != null && dh.size() > 0) {
                    for (MedicalDataHistory m : dh) {
                        if (m != null) {
                            if (m.getDataYearMonthList() != null && m.getDataYearMonthList().size() > 0) {
                                for (DataYearMonth y : m.getDataYearMonthList()) {
                                    y.setCheck(!isAllSelect);
                                }
                            }
                        }
                    }
                    // refreshAllSelectedState first recomputes the flag from the data. Passing its
                    // negation to updateSelectAllButton restyles the button while leaving
                    // allSelected as computed, because that method stores the inverse of its
                    // argument.
                    refreshAllSelectedState();
                    updateSelectAllButton(!allSelected);
                    notifyDataSetChanged();
                }
            }
        });

        // A recycled child view still holds the year blocks of its last binding, so they are
        // cleared before the current category's blocks are added.
        holder.dynamicLayout.removeAllViews();
        List<MedicalDataHistory> dh = infoList.get(groupPosition).getoDataHistory();

        // Counts the year blocks actually added to the layout in this binding.
        int yearIsEmpty = 0;
        if (dh != null && dh.size() > 0) {
            for (MedicalDataHistory m : dh) {
                boolean yearEmpty = false;
                // Entries with a null or empty year get no block, so their months are never shown
                // in this row.
                if (m.getoYear() == null || m.getoYear().equals("")) {
                    yearEmpty = true;
                }
                if (!yearEmpty) {
                    ViewGroup parentViewGroup = holder.dynamicLayout;
                    String yearName = m.getoYear();
                    final List<DataYearMonth> dataYearMonthList = m.getDataYearMonthList();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Inflated without a parent, which is why the layout params are applied
                    // explicitly before the block is added.
                    View dynamicItemView = activity.getLayoutInflater()
                            .inflate(R.layout.medical_data_dynamin_item, null);
                    LinearLayout dynamicItemLayout = (LinearLayout) dynamicItemView
                            .findViewById(R.id.nhisdk_data_list_child_dynamic_item_layout);
                    TextView yearText = (TextView) dynamicItemView
                            .findViewById(R.id.nhisdk_data_list_child_dynamic_item_year);
                    GridView yearMonthGridView = (GridView) dynamicItemView
                            .findViewById(R.id.nhisdk_data_list_child_dynamic_item_grid_view);
                    // The label is the year text followed by a suffix taken from string resources.
                    String yearMsg = new StringBuilder().append(yearName).append(
                            activity.getString(R.string.nhisdk_data_production_year_txt)).toString();
                    yearText.setText(yearMsg);

                    // A new grid adapter is created for each block on every bind. It shares the
                    // history entry's month list, so toggles in the grid change the data in
                    // infoList directly.
                    YearMonthGridAdapter adp = new YearMonthGridAdapter(activity, dataYearMonthList);
                    adp.setListener(new YearMonthGridAdapter.OnItemSelectListener() {
                        @Override
                        public final void onItemSelected(int position) {
                            // Walks the list to the clicked index, flips that month's check and,
                            // after the match, stops at the break.
                            for (int i = 0; i < dataYearMonthList.size(); i++) {
                                if (i == position) {
                                    boolean checked = dataYearMonthList.get(i).getCheck();
                                    dataYearMonthList.get(i).setCheck(!checked);

                                    // Counts unchecked months across every history entry of this
                                    // category. The category is marked fully selected only when
                                    // that count is zero. Example: 12 and 3 months with one
                                    // unchecked give check = 1, so allSelect becomes false.
                                    // Entries with an empty month list add nothing here.
                                    if (infoList != null && infoList.size() > 0) {
                                        int check = 0;
                                        if (infoList.get(groupPosition).getoDataHistory() != null
                                                && infoList.get(groupPosition).getoDataHistory().size() > 0) {
                                            for (MedicalDataHistory m : infoList.get(groupPosition).getoDataHistory()) {
                                                if (m.getDataYearMonthList() != null && m.getDataYearMonthList().size() > 0) {
                                                    for (DataYearMonth y : m.getDataYearMonthList()) {
                                                        if (!y.getCheck()) {
                                                            check += 1;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (check > 0) {
                                            infoList.get(groupPosition).setAllSelect(false);
                                        } else {
                                            infoList.get(groupPosition).setAllSelect(true);
                                        }
                                    }
                                    // Same refresh sequence as the per-category toggle, so the
                                    // global flag and the external button follow a single month
                                    // change.
                                    refreshAllSelectedState();
                                    updateSelectAllButton(!allSelected);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    });
                    yearMonthGridView.setAdapter(adp);
                    dynamicItemLayout.setLayoutParams(params);
                    parentViewGroup.addView(dynamicItemView);
                    yearIsEmpty++;
                }
            }
        }

        // The hint is hidden when no year block was added and shown when at least one was.
        if (yearIsEmpty == 0) {
            holder.hintText.setVisibility(View.GONE);
        } else {
            holder.hintText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Recomputes the flag from the data first, so the toggle acts on the real selection rather
     * than a stale value. Every category and month is then set to the opposite state.
     */
    public final void toggleSelectAll() {
        refreshAllSelectedState();

        if (infoList != null && infoList.size() > 0) {
            for (MedicalInfoData m : infoList) {
                if (allSelected) {
                    m.setAllSelect(false);
                } else {
                    m.setAllSelect(true);
                }

                if (m.getoDataHistory() != null && m.getoDataHistory().size() > 0) {
                    List<MedicalDataHistory> dh = m.getoDataHistory();
                    for (MedicalDataHistory mh : dh) {
                        if (mh.getDataYearMonthList() != null && mh.getDataYearMonthList().size() > 0) {
                            for (DataYearMonth y : mh.getDataYearMonthList()) {
                                if (allSelected) {
                                    y.setCheck(false);
                                } else {
                                    y.setCheck(true);
                                }
                            }
                        }
                    }
                }
            }

            // Passing the pre-toggle flag flips the stored value to the new state and styles the
            // button to match. Example: everything checked gives allSelected true, so all items
            // are cleared, the button turns grey and allSelected ends false. This runs only for a
            // non-empty list.
            updateSelectAllButton(allSelected);
        }

        // Redraws even when the list is null or empty, so group and child rows rebind against the
        // current data.
        notifyDataSetChanged();
    }

    /**
     * The argument is inverted: false applies the selected look (checked background, white text)
     * and true applies the grey look. The stored flag becomes the negation of the argument, so
     * callers pass !allSelected to restyle without changing it.
     */
    final void updateSelectAllButton(boolean selectAll) {
        if (!selectAll) {
            selectAllButton
                    .setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            selectAllButton
                    .setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            selectAllButton
                    .setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            selectAllButton
                    .setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }

        allSelected = !selectAll;
    }

    /**
     * Counts reasons the selection is incomplete. Categories already marked isAllSelect are
     * skipped without inspecting their months. Otherwise each unchecked month adds one, and each
     * history entry with a null or empty month list adds one. A null or empty infoList therefore
     * yields true. Example: one unflagged category with four months, one unchecked, gives 1, so
     * the result is false.
     */
    final void refreshAllSelectedState() {
        int isAllSelect = 0;
        if (infoList != null && infoList.size() > 0) {
            for (MedicalInfoData m : infoList) {
                if (!m.isAllSelect()) {
                    if (m.getoDataHistory() != null && m.getoDataHistory().size() > 0) {
                        List<MedicalDataHistory> dh = m.getoDataHistory();
                        for (MedicalDataHistory mh : dh) {
                            if (mh.getDataYearMonthList() != null && mh.getDataYearMonthList().size() > 0) {
                                for (DataYearMonth y : mh.getDataYearMonthList()) {
                                    if (!y.getCheck()) {
                                        isAllSelect += 1;
                                    }
                                }
                            } else {
                                isAllSelect += 1;
                            }
                        }
                    }
                }
            }
        }

        if (isAllSelect == 0) {
            allSelected = true;
        } else {
            allSelected = false;
        }
    }

    /**
     * Returns the last stored value and does not recompute it from the data.
     */
    public final boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Checks if a child is selectable.
     *
     * @param groupPosition group index
     * @param childPosition child index
     * @return {@code false}
     */
    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; taps are handled by the toggle and grid-item click listeners
        // set while binding.
        return false;
    }

    /**
     * ViewHolder for group view.
     */
    static final class GroupViewHolder {
        /**
         * Shows the category name from getoCtgyName.
         */
        private TextView categoryName;
        /**
         * Highlighted only when the whole category is selected.
         */
        private TextView allChoiceButton;
        /**
         * Highlighted on partial selection, and made invisible when no history entry has a year.
         */
        private TextView itemByItemButton;
        /**
         * Set to the up icon when the group is expanded and the down icon when it is collapsed.
         */
        private ImageView arrowImage;
    }

    /**
     * ViewHolder for child view.
     */
    static final class ChildViewHolder {
        /**
         * Visible only when at least one year block was added to the row.
         */
        private TextView hintText;
        /**
         * Receives one inflated block per history entry with a year, and is emptied at the start
         * of each bind.
         */
        private LinearLayout dynamicLayout;
        /**
         * Per-category toggle that selects or clears every month of its category.
         */
        private TextView allCheckButton;
    }
}
