/*
 * Lists a patient's current online bookings and lets the user cancel each one. The patient and the
 * booking list arrive as JSON extras. The adapter holds only a placeholder array sized to the
 * list, and getView reads each row's data from mBookingList by position. Cancelling stores the
 * chosen item in mCancelBookingItem, asks for confirmation, sends the cancel request, removes the
 * matching reminder and queries the bookings again to rebuild the list. A failure ends in a dialog
 * that returns to the caller through backToMenu.
 */
package com.dradetor.mobile.hospital.tcmg.Booking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.GetDoRegCancel;
import com.dradetor.mobile.library.SubFunction.GetRegQuery;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RegQueryItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

public class OnLineBookingList extends CommonFunctionCallBackActivity {

    /**
     * Intent extra keys; RegQueryData holds a JSON array of RegQueryItem.
     */
    public static final String PatientData = "Patient Data";
    public static final String RegQueryData = "Reg Query Data";
    private ListView base;
    private PatientItem patientItem;
    /**
     * Source of every row's content; it is replaced as a whole after a successful re-query.
     */
    private ArrayList<RegQueryItem> mBookingList;
    /**
     * Set when a row's cancel button is pressed and read later by the confirm dialog and the
     * cancel callbacks, so only one cancellation is tracked at a time.
     */
    private RegQueryItem mCancelBookingItem;
    private MyCustomAdapter listBaseAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingreaderlist);
        ApplicationShare.getCommonList().setupTheme(this);
        base = (ListView) this.findViewById(R.id.base);

        Gson gson = new Gson();
        String patientDataString = getIntent().getStringExtra(PatientData);
        String regQueryString = getIntent().getStringExtra(RegQueryData);
        patientItem = gson.fromJson(patientDataString, PatientItem.class); 
        // The TypeToken carries the generic element type, so Gson builds RegQueryItem objects.
        mBookingList = gson.fromJson(regQueryString, new TypeToken<ArrayList<RegQueryItem>>(){}.getType());
        
        addNewItem();
    }
    
    @Override
    protected void backToMenu() {
        share.setGotoNextPage(true);
        setResult(RESULT_OK);
        finish();
    }
    
    private void addNewItem(){
        // The array's entries stay null. It only sets the adapter's count to the number of
        // bookings, so 3 bookings give 3 rows, and the list refreshes by building a new adapter.
        String[] listString=new String[mBookingList.size()];
        listBaseAdapter = new MyCustomAdapter(context, R.layout.bookingreaderitem, listString);
        base.setAdapter(listBaseAdapter); 
    }
    
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, so each row gets its own listener and tag.
            View rowView = getLayoutInflater().inflate(R.layout.bookingreaderitem, parent, false);
            RegQueryItem regQueryItem = (RegQueryItem) mBookingList.get(position);
            
            ImageButton cancelBookingIB=(ImageButton) rowView.findViewById(R.id.cancelBookingIB);
            // The booking itself is stored as the button's tag, so the click handler knows which
            // row was pressed.
            cancelBookingIB.setTag(regQueryItem);
            cancelBookingIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegQueryItem cancelItem = (RegQueryItem) v.getTag();
                    mCancelBookingItem = cancelItem;
                    makeSureCancelBooking(cancelItem);
                }
            });
            
            TextView regNumberTV = (TextView) rowView.findViewWithTag("2001");
            regNumberTV.setText(regQueryItem.getRegNumber());
            
            TextView dispalyTimeTV = (TextView) rowView.findViewWithTag("2002");
            // Shows the booking's display time as year, month and day numbers in the 年月日 pattern.
            dispalyTimeTV.setText(String.format(Locale.TAIWAN, "%d年%d月%d日", regQueryItem.getDisplayTimeItem().getYear(), regQueryItem.getDisplayTimeItem().getMonth(),regQueryItem.getDisplayTimeItem().getDay()));
            
            TextView timeCHTV = (TextView) rowView.findViewWithTag("2003");
            timeCHTV.setText(regQueryItem.getTimeCH());
            
            TextView departmentNameTV = (TextView) rowView.findViewWithTag("2004");
            departmentNameTV.setText(regQueryItem.getDeptName());
            
            TextView roomIDTV = (TextView) rowView.findViewWithTag("2005");
            roomIDTV.setText(regQueryItem.getRoomID());
            
            TextView doctorNameTV = (TextView) rowView.findViewWithTag("2006");
            doctorNameTV.setText(regQueryItem.getDoctorName());
            return rowView;
        }
    }
    
    private void makeSureCancelBooking(RegQueryItem item){      
        // The confirmation names the month, day, department and doctor of the booking being
        // cancelled.
        String message=String.format(Locale.TAIWAN, "確定要取消 %d月%d日 %s %s醫師 的門診預約掛號?", item.getDisplayTimeItem().getMonth(),item.getDisplayTimeItem().getDay(),item.getDeptName(),item.getDoctorName());
        ShowAlertDialog777("取消掛號確認", message);
    }
    
    private void ShowAlertDialog777(final String string1,final String string2) {
        // Runs on the UI thread so the dialog is shown there no matter which thread calls this.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                builder1.setTitle(string1);
                builder1.setMessage(string2);

                DialogInterface.OnClickListener doneOnClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //掛號取消中的過渡表示
                        showCover("取消掛號", "取消掛號作業進行中，請稍候");
                        //送出取消掛號需求後,必須重新Query以更新目前此使用者仍然存在之掛號列表
                        GetDoRegCancel.cancel(patientItem, mCancelBookingItem, new GetDoRegCancel.Callback() {
                            @Override
                            public void getDoRegCancelDidFinish(boolean isSuccess, String message) {
                                if (isSuccess){
                                    // The done notice is shown only when more than one booking
                                    // existed; with a single booking, the re-query result decides
                                    // what is shown.
                                    if (mBookingList.size()>1)
                                        CommonFunction.showAlertDialog(context, "取消掛號回覆", "已經取消完成!!");

                                    // 取消完成後 並刪除提醒此掛號內容
                                    RemindItem rRemindItem = new RemindItem(ApplicationShare.getCommonList().getSelectZone(),mCancelBookingItem);
                                    share.remindHelper.remindListRemove(rRemindItem);
                                    
                                    // Queries again with the patient and memo item, so the list
                                    // shows only the bookings that still exist.
                                    GetRegQuery.bookingReader(patientItem, share.getMemoList.getMemoItem(), new GetRegQuery.Callback() {
                                        @Override
                                        public void getRegQueryDidFinish(boolean isSuccess, String message, ArrayList<RegQueryItem> regQueryList) {
                                            hideCover();
                                            if (isSuccess){
                                                // An empty message means a list came back, and the
                                                // rows are rebuilt in place; a non-empty message
                                                // closes the screen after the done notice.
                                                if (message.length()==0){
                                                    mBookingList = regQueryList;
                                                    addNewItem();
                                                }else
                                                    ShowAlertDialogReturn("取消掛號回覆", "已經取消完成!!");
                                            }else 
                                                ShowAlertDialogReturn("取消掛號回覆", message);
                                        }
                                    });

                                }else {
                                    hideCover();
                                    ShowAlertDialogReturn("取消掛號回覆", message);
                                }
                            }
                        });
                    }
                };

                // The 離開 button just closes the dialog and sends no request.
                builder1.setNegativeButton("離開", null);
                builder1.setPositiveButton("確定取消", doneOnClickListener);

                builder1.show();
            }     
        });
    }
    
    /**
     * Single-button dialog whose confirmation leaves the screen through backToMenu.
     */
    private void ShowAlertDialogReturn(final String string1,final String string2) {
        
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                builder1.setTitle(string1);
                builder1.setMessage(string2);
    
                DialogInterface.OnClickListener doneOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        backToMenu();
                    }
                };
                
                builder1.setNeutralButton("確定", doneOnClickListener);
                builder1.show();
        }
        });
    }
}
