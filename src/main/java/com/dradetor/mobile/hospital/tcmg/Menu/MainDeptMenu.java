/*
 * Provides a menu overlay that inflates its own layout and shows a header image over a list of
 * department rows, reporting taps through a callback. A caller fills it with showData, which
 * replaces the callback and installs a fresh adapter over the given rows, scrolled to a start row.
 * A tap on the inflated root outside any row text asks the callback to hide the menu. A tap on a
 * row's text hands back the row item held in that text view's tag.
 */
package com.dradetor.mobile.hospital.tcmg.Menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;

import java.util.List;

public class MainDeptMenu extends LinearLayout {
    public interface MainDeptMenuCallback {
        void hidden(MainDeptMenu mainDeptMenu);
        void didClickItem(MainDeptMenu mainDeptMenu, MainDeptMenuShowItem item);
    }
    /**
     * Kept so the anonymous listeners can pass the menu itself to the callback.
     */
    private final MainDeptMenu mainDeptMenu = this;
    private ListView mBase;

    private MainDeptMenuCallback callback;
    private ImageView mBaseHeader;

    public MainDeptMenu(Context context) {
        super(context);
        initView(context);
    }

    public MainDeptMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainDeptMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MainDeptMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
    /**
     * All four constructors end here, so the header and list views are found whichever way the
     * view is created.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.main_dept_menu, this);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.hidden(mainDeptMenu);
                }
            }
        });
        mBaseHeader = findViewById(R.id.baseHeader);
        mBase = findViewById(R.id.base);
    }

    public void showData (int headerBgRes, List<MainDeptMenuShowItem> data, MainDeptMenuCallback callback) {
        // Starts the list at the first row.
        showData(headerBgRes, data, 0, callback);
    }

    public void showData(int headerBgRes, List<MainDeptMenuShowItem> data, int position, MainDeptMenuCallback callback) {
        // Each call replaces the previous callback, and both click handlers read this field at
        // click time, so older listeners report to the newest callback.
        this.callback = callback;
        MyAdapter adapter = new MyAdapter(data);
        mBase.setAdapter(adapter);
        mBase.setSelection(position);
        mBaseHeader.setBackgroundResource(headerBgRes);
    }

    private class MyAdapter extends BaseAdapter {
        private final List<MainDeptMenuShowItem> mData;
        public MyAdapter(List<MainDeptMenuShowItem> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * One listener serves every row because the item is read from the clicked view's tag,
         * which getView sets.
         */
        private final View.OnClickListener didTVOnClick = new OnClickListener(){
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.didClickItem(mainDeptMenu, (MainDeptMenuShowItem) v.getTag());
                }
            }
        };

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MainDeptMenuShowItem mainDeptShowItem = mData.get(i);
            ViewHolder holder;
            // Rows are reused: a new row stores its holder in its own tag, and a recycled row gets
            // the holder back from there; the text view's tag, set below, is separate and carries
            // the item.
            if (view == null) {
                // 加载layout并初始化view
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.main_dept_menu_div, viewGroup, false);
                holder = new ViewHolder();
                holder.divTV = view.findViewById(R.id.divTV);
                view.setTag(holder);
            } else {
                // view已經初始化過了，直接使用
                holder = (ViewHolder) view.getTag();
            }

            holder.divTV.setBackgroundResource(mainDeptShowItem.getShowImgRes());
            // Only the Div type shows the system name in white, with the selected state following
            // the item's expand flag; every other type, Header included, reads getSubDivItem, so
            // those items need a sub-division set.
            if (mainDeptShowItem.getType() == MainDeptMenuShowItem.MainDeptMenuShowItemTypeDiv) {
                holder.divTV.setText(mainDeptShowItem.getDivItem().getDivSystemName());
                holder.divTV.setTextColor(Color.WHITE);
                holder.divTV.setSelected(mainDeptShowItem.getDivItem().getExpand());
            }
            else {
                holder.divTV.setText(mainDeptShowItem.getSubDivItem().getDivName());
                holder.divTV.setTextColor(Color.rgb(62,35,0));
                // Selection is cleared explicitly because a recycled row may still carry the
                // selected state of a Div item.
                holder.divTV.setSelected(false);
            }

            holder.divTV.setTag(mainDeptShowItem);
            holder.divTV.setOnClickListener(didTVOnClick);

            return view;
        }

        class ViewHolder {
            TextView divTV;
        }
    }

}
