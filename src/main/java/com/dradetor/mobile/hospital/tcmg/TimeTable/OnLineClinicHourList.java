/*
 * Shows a clinic timetable from the shared schedule map, keyed by date, and lets the user book a
 * slot or set a reminder for it. onCreate loads and sorts the date keys. showDateSelectItem then
 * builds one selectable date button per key and calls showItemDetail, which fills showData with
 * time-slot headers and clinic rows for the chosen date, shown in the base list. Tapping the
 * display icon switches to an all-dates view that showItemDetail2 builds into showData2 for base2.
 * Open rows launch the booking input screen for a result, reminder buttons add or remove entries
 * in the shared remind helper, and each such change ends by redrawing the adapters.
 */
package com.dradetor.mobile.hospital.tcmg.TimeTable;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.Booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.FMSelectNoPickerDialog;
import com.dradetor.mobile.library.data.CDCptType;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.OnLineClinicHourListShowItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity {

    /**
     * Request code for launching the booking input screen; onActivityResult refreshes the lists
     * only when a result comes back with this code.
     */
    private final int RequestCode=9999;
    /**
     * Date keys of nowShowClinicList in ascending string order; a date button's position, and so
     * nowSelect, is an index into this list.
     */
    private ArrayList<String> itemKeys;
    /**
     * Schedule entries per date, taken from the shared schedule; the day lists in this map are
     * reordered in place by the sorts in showItemDetail and showItemDetail2.
     */
    private HashMap<String, ArrayList<ScheduleItem>> nowShowClinicList;
    /**
     * Rows for the single-day list: a type 0 time-slot header followed by the type 1 clinic rows
     * for that slot.
     */
    private ArrayList<OnLineClinicHourListShowItem> showData;
    /**
     * Rows for the all-dates list: a type 0 date header holding the day's first entry, then the
     * type 1 clinic rows for each slot of that day.
     */
    private ArrayList<OnLineClinicHourListShowItem> showData2;
    /**
     * Index into itemKeys of the highlighted date button; that button's tag is nowSelect + 1000.
     */
    private int nowSelect;
    private ListView base,base2;
    /**
     * True while the single-day view is shown; base2 is hidden in that state.
     */
    private boolean isShowByDate=true;
    private MyCustomAdapter baseAdapter;
    /**
     * Stays null until the all-dates view is first built, which is why every refresh checks it
     * before notifying.
     */
    private MyCustomAdapter2 baseAdapter2;

    /**
     * Toggles a reminder for the tapped row: the tag holds the row's RemindItem, and its check
     * string is looked up in the helper's map of all reminders.
     */
    final private View.OnClickListener remindIBOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RemindItem remindItem = (RemindItem) view.getTag();
            String checkItem=share.remindHelper.getAllRemindMap().get(remindItem.toCheckString());
            // A found entry means the reminder is already set, so it is removed and both lists
            // redraw to clear the button's selected state; otherwise getNO collects the numbers
            // before the reminder is added.
            if (checkItem!=null){
                //刪除
                share.remindHelper.remindListRemove(remindItem);
                baseAdapter.notifyDataSetChanged();
                if (baseAdapter2!=null)
                    baseAdapter2.notifyDataSetChanged();
            }else {
                view.setTag(remindItem);
                getNO((ImageButton) view);
            }
        }
    };

    /**
     * Starts a booking for an open row; the row layout's tag carries its ScheduleItem.
     */
    final private View.OnClickListener bookingIBOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ScheduleItem scheduleItem = (ScheduleItem) view.getTag();
            // Clears any CDC type left on this item by an earlier tap, so a booking outside the
            // CDC rooms carries none.
            scheduleItem.setCdcpttype(null);
            // A room is a CDC room when its ID equals one of the memo's cdcroom strings; any other
            // room books directly without the picker.
            boolean isCDC = false;
            for (String cdcroom : share.getMemoList.getMemoItem().getCdcroom()) {
                if (scheduleItem.getRoomID().equals(cdcroom)) isCDC = true;
            }
            if (isCDC) {
                // Builds the picker labels in the same order as getCdCptTypes so the chosen index
                // maps back to the matching type in onValueSet.
                String[] s_title = new String[share.getCovid19CdcPtType.getCdCptTypes().length];
                int i = 0;
                for (CDCptType cdCptType : share.getCovid19CdcPtType.getCdCptTypes()) {
                    s_title[i] = cdCptType.getCdcPtName();
                    i++;
                }
                new com.dradetor.mobile.library.common.FMSelectItemPickerDialog(context, new com.dradetor.mobile.library.common.FMSelectItemPickerDialog.OnItemSetListener() {
                    @Override
                    public void onValueSet(com.dradetor.mobile.library.common.FMSelectItemPickerDialog FMSelectItemPickerDialog, int index, String value) {
                        // Stores the chosen type's ID, and the picker's returned string as the CDC
                        // telephone, before serialising, so both travel in the JSON extra.
                        CDCptType cdCptType = share.getCovid19CdcPtType.getCdCptTypes()[index];
                        scheduleItem.setCdcpttype(cdCptType.getCdcPtID());
                        scheduleItem.setCdcTelephone(value);
                        Gson gson = new Gson();
                        // The booking screen receives the whole item as Gson JSON under the
                        // "Booking Data" key and is started for a result so this list can redraw
                        // on return.
                        String json = gson.toJson(scheduleItem);
                        Intent intent = new Intent();
                        intent.setClass(context, OnLineBookingSetupDataInput.class);
                        intent.putExtra("Booking Data", json);
                        share.setGotoNextPage(true);
                        startActivityForResult(intent, RequestCode);
                    }

                }, "請選擇接種身分", s_title).show();
            } else {
                // Same launch as the CDC branch but without picking a type, so cdcpttype stays
                // null.
                Gson gson = new Gson();
                String json = gson.toJson(scheduleItem);
                Intent intent = new Intent();
                intent.setClass(context, OnLineBookingSetupDataInput.class);
                intent.putExtra("Booking Data", json);
                share.setGotoNextPage(true);
                startActivityForResult(intent, RequestCode);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookinglist);

        ApplicationShare.getCommonList().setupTheme(this);

        showData=new ArrayList<>();
        showData2=new ArrayList<>();
        nowShowClinicList=share.getOPDSchedule.getScheduleData();
        // Keys are copied into a list and sorted so dates appear in ascending key order and a
        // button index can find its key again.
        itemKeys=new ArrayList<>(nowShowClinicList.keySet());
        Collections.sort(itemKeys);
        base = (ListView)findViewById(R.id.base);
        base2 = (ListView)findViewById(R.id.base2);

        ImageView imageView = (ImageView) findViewById(R.id.displayTypeIV);
        // Switches between the single-day list and the all-dates list; the all-dates rows are
        // rebuilt each time that view is shown, so they pick up the current data.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShowByDate = !isShowByDate;
                // Hiding base2 is enough to return to the single-day view; base and showData are
                // left as they were.
                if(isShowByDate){
                    view.setBackgroundResource(R.mipmap.booking1601);
                    base2.setVisibility(View.GONE);
                }else{
                    showItemDetail2();
                    view.setBackgroundResource(R.mipmap.booking1602);
                    base2.setVisibility(View.VISIBLE);
                }
            }
        });
        // Builds the date buttons and, through them, the first day's list; this needs at least one
        // key, since showItemDetail(0) reads itemKeys.get(0).
        showDateSelectItem();

        share.getMemoList.showPopupMessage(context, 1);
    }
    /**
     * Builds a horizontal strip with one cell per date key: a button with year, month/day and
     * weekday text stacked over it, followed by a separator frame 4 pixels wide.
     */
    private void showDateSelectItem(){
        FrameLayout.LayoutParams paramsForRB=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsForRB.gravity=Gravity.CENTER;
        paramsForRB.setMargins(0,0,10,0);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(4, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER;

        Resources resources = getResources();

        // Every cell uses the intrinsic width of the unselected button image, so the text block
        // lines up with the button beneath it.
        int width = resources.getDrawable(R.mipmap.timetable020001).getIntrinsicWidth() ;

        LinearLayout.LayoutParams paramsV=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsV.topMargin =2;
        paramsV.bottomMargin =2;
        paramsV.gravity=Gravity.CENTER;

        LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.gravity=Gravity.CENTER;
        RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the text block is centred over the button.
        params2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        LinearLayout functionLayout=(LinearLayout)findViewById(R.id.functionLayout);
        int i=0;
        boolean isNowSelect=true;
        for(String key:itemKeys){
            // The day's first entry supplies the date shown, so each day list needs at least one
            // entry.
            ScheduleItem scheduleItem=nowShowClinicList.get(key).get(0);
            RelativeLayout relativeLayout=new RelativeLayout(this);
            relativeLayout.setLayoutParams(paramsForRB);
            functionLayout.addView(relativeLayout);
            ImageButton imageButton=new ImageButton(this);
            // Only the first key's button starts highlighted, and nowSelect is set to 0 to match
            // it.
            if(isNowSelect){
                imageButton.setBackgroundResource(R.mipmap.timetable020002);
                nowSelect=0;
                isNowSelect=false;
            }else{
                imageButton.setBackgroundResource(R.mipmap.timetable020001);
            }
            relativeLayout.addView(imageButton);
            // Tag 1000 + i identifies the button; for example, the third date gets tag 1002, and
            // clicking it sets nowSelect to 1002 - 1000 = 2.
            imageButton.setTag(1000+i);
            i++;
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout functionLayout = (LinearLayout) findViewById(R.id.functionLayout);
                    // Unhighlights the previous button, found by its tag, before highlighting the
                    // tapped one, so exactly one button shows the selected image.
                    ImageButton oldImageButton = (ImageButton) functionLayout.findViewWithTag(nowSelect + 1000);
                    oldImageButton.setBackgroundResource(R.mipmap.timetable020001);
                    nowSelect = Integer.parseInt(view.getTag().toString())-1000;
                    ImageButton nowImageButton = (ImageButton) functionLayout.findViewWithTag(nowSelect + 1000);
                    nowImageButton.setBackgroundResource(R.mipmap.timetable020002);
                    // Rebuilds only the single-day list; the all-dates list does not depend on the
                    // selection.
                    showItemDetail(nowSelect);
                }
            });

            LinearLayout linearLayout=new LinearLayout(this);
            linearLayout.setLayoutParams(params2);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            relativeLayout.setPadding(0,4,4,0);
            relativeLayout.addView(linearLayout);

            TextView textView1=new TextView(this);
            textView1.setLayoutParams(params1);
            textView1.setText(String.format(Locale.TAIWAN,"%d年",scheduleItem.getDisplayTimeItem().getYear()));
            textView1.setTextColor(Color.WHITE);
            textView1.setGravity(Gravity.CENTER);
            textView1.setTextSize(14.0F);
            linearLayout.addView(textView1);

            TextView textView2=new TextView(this);
            textView2.setLayoutParams(paramsV);
            textView2.setText(String.format(Locale.TAIWAN,"%d月%d日",scheduleItem.getDisplayTimeItem().getMonth(),scheduleItem.getDisplayTimeItem().getDay()));
            textView2.setGravity(Gravity.CENTER);
            textView2.setTextColor(Color.WHITE);
            textView2.setTextSize(14.0F);
            linearLayout.addView(textView2);

            TextView textView3=new TextView(this);
            textView3.setLayoutParams(params1);
            textView3.setText(scheduleItem.getDisplayTimeItem().getWeekDayName());
            textView3.setTextColor(Color.WHITE);
            textView3.setTextSize(14.0F);
            textView3.setGravity(Gravity.CENTER);

            linearLayout.addView(textView3);


            FrameLayout frameLayout=new FrameLayout(this);
            frameLayout.setLayoutParams(params);
            functionLayout.addView(frameLayout);
        }
        // nowSelect is 0 here because only the first button was highlighted, so the first date's
        // slots are shown first.
        showItemDetail(nowSelect);
    }

    /**
     * Picks the CDC footer memo in both adapters; showItemDetail sets it to true when the selected
     * day has a room in the cdcroom list, and nothing in this class sets it back to false.
     */
    private boolean isCovid19 = false;
    /**
     * Rebuilds showData2 for every date: a header row per date, then that date's entries with slot
     * IDs below 4, ordered by slot and then by room.
     */
    private void showItemDetail2(){
        showData2.clear();
        for(int i = 0;i < itemKeys.size();i++){
            ArrayList<ScheduleItem> scheduleItems=nowShowClinicList.get(itemKeys.get(i));
            OnLineClinicHourListShowItem itemGroup = new OnLineClinicHourListShowItem();
            // The header carries the day's first entry only for its date fields, which the adapter
            // reads for the header text.
            itemGroup.setItem(scheduleItems.get(0));
            itemGroup.setType(0);
            showData2.add(itemGroup);

            // Orders entries by numeric slot ID, then by numeric room ID; both IDs must parse as
            // integers or parseInt throws NumberFormatException. For example, (slot 2, room 12),
            // (slot 1, room 30), (slot 2, room 5) become (1,30), (2,5), (2,12).
            Collections.sort(scheduleItems, new Comparator<ScheduleItem>() {
                public int compare(ScheduleItem s1, ScheduleItem s2) {
                    Integer i1 = Integer.parseInt(s1.getOpdTimeID());
                    Integer i2 = Integer.parseInt(s2.getOpdTimeID());
                    Integer w1 = Integer.parseInt(s1.getRoomID());
                    Integer w2 = Integer.parseInt(s2.getRoomID());
                    if (i1<i2)
                        return -1;
                    else if (i1>i2)
                        return 1;
                    else
                        return w1.compareTo(w2);
                }
            });

            // Groups entries by slot ID, keeping only IDs below 4, so entries with slot 4 or
            // higher are never listed; each group keeps the sorted order, so rooms stay ascending
            // within a slot.
            HashMap<String, ArrayList<ScheduleItem>> scheduleItemHashMap=new HashMap<>();
            for(ScheduleItem scheduleItem:scheduleItems){
                if(Integer.parseInt(scheduleItem.getOpdTimeID())<4){
                    String key=scheduleItem.getOpdTimeID();
                    ArrayList<ScheduleItem> scheduleItemArrayList=scheduleItemHashMap.get(key);
                    if(scheduleItemArrayList==null){
                        scheduleItemArrayList=new ArrayList<>();
                    }
                    scheduleItemArrayList.add(scheduleItem);
                    scheduleItemHashMap.put(key, scheduleItemArrayList);
                }
            }

            // TreeSet orders the slot keys as strings, which matches numeric order for
            // single-digit IDs such as "1", "2" and "3".
            Set<String> s = new TreeSet<String>(scheduleItemHashMap.keySet());
            for (String scheKey : s) {
                ArrayList<ScheduleItem> theScheduleItem = scheduleItemHashMap.get(scheKey);
                for(ScheduleItem scheduleItem1:theScheduleItem){
                    OnLineClinicHourListShowItem item = new OnLineClinicHourListShowItem();
                    item.setItem(scheduleItem1);
                    item.setType(1);
                    showData2.add(item);
                }
            }
        }

        // The String array is only sized, never filled: one position per row plus one extra
        // position for the memo footer that getView draws when position equals showData2.size().
        baseAdapter2 = new MyCustomAdapter2(this, R.layout.onlineclinichourlistitem3, new String[showData2.size()+1]);
        base2.setAdapter(baseAdapter2);

    }

    /**
     * Rebuilds showData for the date at selectIndex in itemKeys: one header per slot, holding a
     * fresh ScheduleItem with only its slot ID set, followed by that slot's entries.
     */
    private void showItemDetail(int selectIndex){
        ArrayList<ScheduleItem> scheduleItems=nowShowClinicList.get(this.itemKeys.get(selectIndex));

        // Any entry whose room matches a cdcroom string turns on the CDC footer text.
        for(ScheduleItem item : scheduleItems) {
            for (String cdcroom : share.getMemoList.getMemoItem().getCdcroom()) {
                if (item.getRoomID().equals(cdcroom)) isCovid19 = true;
            }
        }

        Collections.sort(scheduleItems, new Comparator<ScheduleItem>() {
            public int compare(ScheduleItem s1, ScheduleItem s2) {
                Integer i1 = Integer.parseInt(s1.getOpdTimeID());
                Integer i2 = Integer.parseInt(s2.getOpdTimeID());
                Integer w1 = Integer.parseInt(s1.getRoomID());
                Integer w2 = Integer.parseInt(s2.getRoomID());
                if (i1<i2)
                    return -1;
                else if (i1>i2)
                    return 1;
                else
                    return w1.compareTo(w2);
            }
        });

        HashMap<String, ArrayList<ScheduleItem>> scheduleItemHashMap=new HashMap<>();
        for(ScheduleItem scheduleItem:scheduleItems){
            if(Integer.parseInt(scheduleItem.getOpdTimeID())<4){
                String key=scheduleItem.getOpdTimeID();
                ArrayList<ScheduleItem> scheduleItemArrayList=scheduleItemHashMap.get(key);
                if(scheduleItemArrayList==null){
                    scheduleItemArrayList=new ArrayList<>();
                }
                scheduleItemArrayList.add(scheduleItem);
                scheduleItemHashMap.put(key,scheduleItemArrayList);
            }
        }
        // Cleared only just before refilling, so the previous day's rows are replaced as a whole.
        showData.clear();
        Set<String> s = new TreeSet<String>(scheduleItemHashMap.keySet());
        for (String scheKey : s) {
            OnLineClinicHourListShowItem item=new OnLineClinicHourListShowItem();
            // The header item is built here rather than taken from the schedule: only opdTimeID is
            // set, so the header's label must come from that ID alone.
            ScheduleItem detailItem = new ScheduleItem();
            detailItem.setOpdTimeID(scheKey);
            item.setItem(detailItem);
            item.setType(0);
            showData.add(item);

            ArrayList<ScheduleItem> theScheduleItem=scheduleItemHashMap.get(scheKey);
            for(ScheduleItem scheduleItem1:theScheduleItem){
                OnLineClinicHourListShowItem item1=new OnLineClinicHourListShowItem();
                item1.setItem(scheduleItem1);
                item1.setType(1);
                showData.add(item1);
            }
        }

        // For example, slot "1" with rooms 5 and 12 and slot "2" with room 7 give rows [header 1,
        // 5, 12, header 2, 7]; the array then has 6 positions, and position 5 is the footer.
        baseAdapter = new MyCustomAdapter(this, R.layout.onlineclinichourlistitem1, new String[showData.size()+1]);
        base.setAdapter(baseAdapter);
    }

    /**
     * Adapter for the all-dates list; it reads showData2 and inflates a new view for each position
     * instead of reusing convertView, since headers, rows and the footer use different layouts.
     */
    public class MyCustomAdapter2 extends ArrayAdapter<String> {
        public MyCustomAdapter2(Context context, int textViewResourceId, String[] dates) {
            super(context, textViewResourceId, dates);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // The extra last position is the footer: the timetable memo, or its CDC variant when
            // isCovid19 is set, at the width of the timetable04 image.
            if (position == showData2.size()) {
                convertView = inflater.inflate(R.layout.onlineclinichourlistitem, parent, false);
                TextView memo=(TextView)convertView.findViewById(R.id.memo);
                Resources resources = getResources();
                int width = resources.getDrawable(R.mipmap.timetable04).getIntrinsicWidth() ;
                memo.setWidth(width);
                if (isCovid19) memo.setText(share.getMemoList.getMemoItem().getTimetable_cdc());
                else memo.setText(share.getMemoList.getMemoItem().getTimetable());
                memo.setVisibility(View.VISIBLE);

                return convertView;
            }
            final OnLineClinicHourListShowItem item=showData2.get(position);
            ScheduleItem scheduleItem=item.getItem();
            if(item.getType()==0){
                convertView = inflater.inflate(R.layout.onlineclinichourlistitem3, parent, false);
                final TextView dateStr=(TextView)convertView.findViewById(R.id.dateTV);
                // Date header text: year, month and day, then the weekday name.
                dateStr.setText(String.format(Locale.TAIWAN,"%d年%d月%d日 %s",  scheduleItem.getDisplayTimeItem().getYear(), scheduleItem.getDisplayTimeItem().getMonth(), scheduleItem.getDisplayTimeItem().getDay(), scheduleItem.getDisplayTimeItem().getWeekDayName() ));
            }else{
                convertView = inflater.inflate(R.layout.onlineclinichourlistitem4, parent, false);

                final TextView doctor = (TextView)convertView.findViewById(R.id.docName);
                final ImageButton remindIB = (ImageButton)convertView.findViewById(R.id.remindIB);
                ImageView timeIV = (ImageView)convertView.findViewById(R.id.timeIV);

                // icon per time-table slot index
                int[] timeImageId = new int[]{
                        R.mipmap.booking1801,
                        R.mipmap.booking1802,
                        R.mipmap.booking1803,
                };

                // The slot icon is picked by getTimeTableTime, which must be 0, 1 or 2 because the
                // array holds three images.
                timeIV.setBackgroundResource(timeImageId[item.getItem().getTimeTableTime()]) ;

                // Registration is open only when getCanReg is exactly "Y"; only then does tapping
                // the row start a booking.
                final boolean canReg = scheduleItem.getCanReg().equals("Y");

                RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.clinicInfoRL);
                if(canReg){
                    layout.setOnClickListener(bookingIBOnClick);
                }else{
                    layout.setOnClickListener(null);
                }
                // The item is tagged even on closed rows; bookingIBOnClick reads it from this
                // layout's tag when the row is tapped.
                layout.setTag(scheduleItem);

                // Closed rows say why: 額滿 when getIsFull is "Y", 停診 when the memo is empty, and
                // otherwise the memo itself in parentheses.
                if(!canReg) {
                    if (scheduleItem.getIsFull().equals("Y"))
                        doctor.setText(String.format(Locale.TAIWAN, "%s(額滿)", scheduleItem.getDoctorName()));
                    else {
                        if (scheduleItem.getMemo().length()==0) {
                            doctor.setText(String.format(Locale.TAIWAN, "%s(停診)", scheduleItem.getDoctorName()));
                        }else{
                            doctor.setText(String.format(Locale.TAIWAN, "%s(%s)",scheduleItem.getDoctorName(),scheduleItem.getMemo()));
                        }

                    }
                }else{
                    // Open rows add the substitute doctor's name followed by 代 unless both the
                    // substitute ID and the name are empty.
                    if(scheduleItem.getSubDoctorID().equals("") && scheduleItem.getSubDoctorName().equals("")){
                        doctor.setText(scheduleItem.getDoctorName());
                    }else{
                        doctor.setText(String.format(Locale.TAIWAN,"%s(%s代)", scheduleItem.getDoctorName(), scheduleItem.getSubDoctorName()));
                    }
                }


                // A new RemindItem is built for each row from the selected zone and the entry; its
                // check string identifies the reminder in the helper's map.
                RemindItem remindItem=new RemindItem(ApplicationShare.getCommonList().getSelectZone(),scheduleItem);
                remindIB.setOnClickListener(remindIBOnClick);
                remindIB.setTag(remindItem);
                // The reminder button is visible for open rows and full rows; other closed rows
                // make it INVISIBLE, which still keeps its space in the layout.
                if(!canReg) {
                    if (scheduleItem.getIsFull().equals("Y"))
                        remindIB.setVisibility(View.VISIBLE);
                    else
                        remindIB.setVisibility(View.INVISIBLE);
                }else{
                    remindIB.setVisibility(View.VISIBLE);
                }

                // Selected state mirrors whether this reminder already exists, so the redraw after
                // adding or removing one updates the button.
                remindIB.setSelected(share.remindHelper.getAllRemindMap().get(remindItem.toCheckString()) != null);

                TextView roomID = (TextView) convertView.findViewById(R.id.memo);
                // The memo view shows the room ID followed by 診.
                roomID.setText(String.format(Locale.TAIWAN,"%s 診",  scheduleItem.getRoomID()));
            }

            return convertView;
        }
    }

    /**
     * Adapter for the single-day list; it keeps the same row rules as MyCustomAdapter2 but reads
     * showData, labels headers from CommandPool.timeList and draws no slot icon.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId, String[] dates) {
            super(context, textViewResourceId, dates);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            if (position == showData.size()) {
                convertView = inflater.inflate(R.layout.onlineclinichourlistitem, parent, false);
                TextView memo=(TextView)convertView.findViewById(R.id.memo);
                Resources resources = getResources();
                int width = resources.getDrawable(R.mipmap.timetable04).getIntrinsicWidth() ;
                memo.setWidth(width);
                if (isCovid19) memo.setText(share.getMemoList.getMemoItem().getTimetable_cdc());
                else memo.setText(share.getMemoList.getMemoItem().getTimetable());
                memo.setVisibility(View.VISIBLE);

                return convertView;
            }
            final OnLineClinicHourListShowItem item=showData.get(position);
            ScheduleItem scheduleItem=item.getItem();
            if(item.getType()==0){
                convertView = inflater.inflate(R.layout.onlineclinichourlistitem1, parent, false);
                final TextView weekdayStr=(TextView)convertView.findViewById(R.id.weekday);
                // The header item carries only its slot ID, so getTimeTableTime must yield an
                // index within CommandPool.timeList from that alone.
                weekdayStr.setText(CommandPool.timeList[scheduleItem.getTimeTableTime()]);
            }else{
                convertView = inflater.inflate(R.layout.onlineclinichourlistitem2, parent, false);

                final TextView doctor = (TextView)convertView.findViewById(R.id.docName);
                final ImageButton remindIB = (ImageButton)convertView.findViewById(R.id.remindIB);

                final boolean canReg = scheduleItem.getCanReg().equals("Y");

                RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.clinicInfoRL);
                if(canReg){
                    layout.setOnClickListener(bookingIBOnClick);
                }else{
                    layout.setOnClickListener(null);
                }
                layout.setTag(scheduleItem);


                if(!canReg) {
                    if (scheduleItem.getIsFull().equals("Y"))
                        doctor.setText(String.format(Locale.TAIWAN, "%s(額滿)", scheduleItem.getDoctorName()));
                    else {
                        if (scheduleItem.getMemo().length()==0) {
                            doctor.setText(String.format(Locale.TAIWAN, "%s(停診)", scheduleItem.getDoctorName()));
                        }else{
                            doctor.setText(String.format(Locale.TAIWAN, "%s(%s)", scheduleItem.getDoctorName(), scheduleItem.getMemo()));
                        }

                    }
                }else{
                    if(scheduleItem.getSubDoctorID().equals("") && scheduleItem.getSubDoctorName().equals("")){
                        doctor.setText(scheduleItem.getDoctorName());
                    }else{
                        doctor.setText(String.format(Locale.TAIWAN,"%s(%s代)", scheduleItem.getDoctorName(), scheduleItem.getSubDoctorName()));
                    }

                }


                RemindItem remindItem=new RemindItem(ApplicationShare.getCommonList().getSelectZone(),scheduleItem);

                remindIB.setOnClickListener(remindIBOnClick);
                remindIB.setTag(remindItem);
                if(!canReg) {
                    if (scheduleItem.getIsFull().equals("Y"))
                        remindIB.setVisibility(View.VISIBLE);
                    else
                        remindIB.setVisibility(View.INVISIBLE);
                }else{
                    remindIB.setVisibility(View.VISIBLE);
                }

                remindIB.setSelected(share.remindHelper.getAllRemindMap().get(remindItem.toCheckString()) != null);
                TextView roomID = (TextView) convertView.findViewById(R.id.memo);
                roomID.setText(String.format(Locale.TAIWAN,"%s 診",  scheduleItem.getRoomID()));
            }

            return convertView;
        }
    }



    /**
     * Asks for two numbers through FMSelectNoPickerDialog, stores them on the RemindItem tagged on
     * the button, then adds it to the helper; both lists redraw so the button shows as selected.
     */
    protected void getNO(final ImageButton imageButton){
        new FMSelectNoPickerDialog(context, new FMSelectNoPickerDialog.OnNoSetListener() {
            @Override
            public void onNoSet(FMSelectNoPickerDialog FMSelectNoPickerDialog, int registerNo, int remindNo) {
                // The tagged item is changed directly: it is the same object that getView built
                // for this row.
                RemindItem remindItem = (RemindItem) imageButton.getTag();
                remindItem.setRegisterNo(registerNo);
                remindItem.setRemindNo(remindNo);
                share.remindHelper.remindListAdd(remindItem);
                // baseAdapter is set once onCreate has run, while baseAdapter2 exists only after
                // the all-dates view has been opened.
                baseAdapter.notifyDataSetChanged();
                if (baseAdapter2!=null)
                    baseAdapter2.notifyDataSetChanged();
            }
        },1,1).show();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 1002 is passed on to onUserLeaveHint, and the list refresh below is
        // skipped.
        if (resultCode == 1002) {
            onUserLeaveHint();
            return;
        }

        // Returning from the booking screen redraws the visible rows so reminder state shows any
        // change; the schedule data itself is not reloaded.
        if(requestCode==RequestCode){
            baseAdapter.notifyDataSetChanged();
            if(baseAdapter2!=null)
                baseAdapter2.notifyDataSetChanged();
        }
    }


}
