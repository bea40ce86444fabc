/*
 * Shows the stored appointment reminders as a list, one row per reminder, and offers a button that
 * opens the booking reader screen. onCreate builds the adapter from the reminder helper's list,
 * and getView fills each row from that same list by position. Confirming a row's delete button
 * removes that reminder from the helper and rebuilds the adapter. When the booking screen returns,
 * onActivityResult refreshes the list, or calls onUserLeaveHint if the result code is 1002.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.DisplayTimeItem;
import com.dradetor.mobile.library.data.RemindItem;

import java.util.ArrayList;
import java.util.Locale;

public class PersonalRecord extends CommonFunctionCallBackActivity
{
    /**
     * Request code used both when launching the booking screen and when matching its result in
     * onActivityResult.
     */
    private final int RequestCode=3333;
    private ListView base;
    private android.widget.ImageButton syncBookingIB;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personalrecord);
        ApplicationShare.getCommonList().setupTheme(this);
        syncBookingIB=findViewById(R.id.syncBookingIB);
        syncBookingIB.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                android.content.Intent intent = new android.content.Intent();
                intent.setClass(PersonalRecord.this, OnLineBookingReaderDataInput.class);
                // Extra flag that tells the booking screen it was opened from this reminder list.
                intent.putExtra("Is From Remind", true);
                PersonalRecord.this.share.setGotoNextPage(true);
                startActivityForResult(intent, RequestCode);
            }
        });
        base = (ListView) findViewById(R.id.base);
        // Pass in the context and the ListView data
        listViewAdapter = new MyCustomAdapter(context, R.layout.reminditem, share.remindHelper.getAllremind());
        base.setAdapter(listViewAdapter);
    }
    /**
     * Adapter held in a field so the delete handler and onActivityResult reach the current one;
     * each confirmed delete replaces it.
     */
    private MyCustomAdapter listViewAdapter;
    public class MyCustomAdapter extends ArrayAdapter<RemindItem>
    {
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<RemindItem> objects)
        {
            super(context, textViewResourceId, objects);
        }
        // This is what actually creates each row
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Inflate the layout
            View alarmItem_ = PersonalRecord.this.getLayoutInflater().inflate(R.layout.reminditem, parent, false);
            // The item is read from the helper's list rather than through getItem, so the helper's
            // list must keep the same order and size as the adapter's backing list.
            final RemindItem tempItem = PersonalRecord.this.share.remindHelper.getAllremind().get(position);
            // Set the text fields correctly
            TextView title_=(TextView)alarmItem_.findViewById(R.id.remindIndex);
            // Title uses a 1-based index, so position 0 is labelled 看診提醒 1, followed by the
            // display name of the reminder's unit.
            title_.setText(String.format(Locale.TAIWAN, "看診提醒 %d(%s)", position+1, ApplicationShare.getCommonList().getRemindUnitName(tempItem.getUnit())));
            ImageButton cancelIB_=(ImageButton)alarmItem_.findViewById(R.id.deleteIB);
            // The row's item is stored as the button tag so the click handler deletes exactly this
            // row's reminder.
            cancelIB_.setTag(tempItem);
            cancelIB_.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final RemindItem tempItem=(RemindItem)v.getTag();
                    String message=String.format(Locale.TAIWAN,"確定要取消 %d月%d日 %s %s醫師 的門診看診提醒?\n請注意，本功能僅為取消提醒，並不會取消門診，若是要取消門診掛號，請至\"查詢掛號\"功能取消。",tempItem.getMonth(), tempItem.getDay(), tempItem.getDeptName(), tempItem.getDocName());
                    // The negative button has an empty handler, so choosing it only closes the
                    // dialog and keeps the reminder.
                    new AlertDialog.Builder(context)
                            .setTitle("取消看診提醒")
                            .setMessage(message)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    share.remindHelper.remindListRemove(tempItem);
                                    // A fresh adapter is built from the helper's list after
                                    // removal, so the remaining rows are renumbered from 1.
                                    listViewAdapter = new MyCustomAdapter(context, R.layout.reminditem, share.remindHelper.getAllremind());
                                    base.setAdapter(listViewAdapter);
                                }
                            })
                            .show();
                }
            });
            TextView dateString_=(TextView)alarmItem_.findViewById(R.id.dateString);
            int year=tempItem.getYear();
            // Years below 1000 are ROC years; convert to Gregorian
            if (year < 1000)
                year=year+1911;
            // Year is zero-padded to four digits and month and day to two, giving an
            // eight-character code that DisplayTimeItem parses with the yyyyMMdd pattern; the
            // label then shows the parsed values and the weekday name.
            String dateCode_=String.format(Locale.TAIWAN,  "%04d%02d%02d", year, tempItem.getMonth(),tempItem.getDay());
            DisplayTimeItem timeItem_=new DisplayTimeItem(dateCode_,"yyyyMMdd");
            dateString_.setText(String.format(Locale.TAIWAN, "%d年%d月%d日 %s", timeItem_.getYear(), timeItem_.getMonth(), timeItem_.getDay(), timeItem_.getWeekDayName()));

            TextView timeString_=(TextView)alarmItem_.findViewById(R.id.timeString);
            // getTime is used as an index into CommandPool.timeList, so a value outside the
            // array's range throws.
            timeString_.setText(CommandPool.timeList[tempItem.getTime()]);

            TextView deptName_=(TextView)alarmItem_.findViewById(R.id.deptName);
            // Department name is followed by the room ID in parentheses.
            deptName_.setText(String.format(Locale.TAIWAN, "%s(%s診)", tempItem.getDeptName(), tempItem.getRoomID()));

            TextView docName_=(TextView)alarmItem_.findViewById(R.id.docName);
            docName_.setText(String.format("%s 醫師", tempItem.getDocName()));

            TextView registerNo_=(TextView)alarmItem_.findViewById(R.id.registerNo);
            registerNo_.setText(String.format(Locale.TAIWAN, "看診號碼: %d", tempItem.getRegisterNo()));

            TextView remindNo_=(TextView)alarmItem_.findViewById(R.id.remindNo);
            remindNo_.setText(String.format(Locale.TAIWAN,"提醒號: %d", tempItem.getRemindNo()));

            // Return the view
            return alarmItem_;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1002 is checked before the request code, so it triggers onUserLeaveHint no
        // matter which screen returned. Otherwise only a result for RequestCode refreshes the
        // existing adapter, so reminders added on the booking screen appear.
        if (resultCode==1002)
            this.onUserLeaveHint();
        else
        if (requestCode==RequestCode)
            listViewAdapter.notifyDataSetChanged();
    }
}
