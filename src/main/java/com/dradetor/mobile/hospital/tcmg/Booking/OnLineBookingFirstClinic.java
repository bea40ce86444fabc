/*
 * Collects a first-visit patient's name, phone, postal code, address and gender for a chosen
 * clinic schedule, then submits the booking. The patient and schedule arrive as JSON in the
 * intent. inputDataDialog fills patientItem one field at a time through input prompts.
 * allFunctionkButtonlistener checks the four text buttons, then sends a regular or an
 * epidemic-prevention request, chosen by the schedule's CDC patient type. afterDoReg shows the
 * reply, replaces any matching reminder with one holding the new registration number, and may
 * offer to save the patient as a user before returnSelectPage reports BookingRequestDone to the
 * caller.
 */
package com.dradetor.mobile.hospital.tcmg.Booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.GetDoRegFirst;
import com.dradetor.mobile.library.SubFunction.GetDoRegFirstCovid19;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.InputHelper;
import com.dradetor.mobile.library.data.DoRegItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.dradetor.mobile.library.data.UserItem;
import com.google.gson.Gson;

public class OnLineBookingFirstClinic 
        extends CommonFunctionCallBackActivity {

    /**
     * Result code sent to the caller whenever the screen closes after a booking attempt, whether
     * it succeeded or failed.
     */
    public static final int BookingRequestDone = 9999;
    /**
     * Intent extra keys whose values are Gson JSON of PatientItem and ScheduleItem.
     */
    public static final String PatientData = "Patient Data";
    public static final String ScheduleData = "Schedule Data";
    
    /**
     * Root layout. The four input buttons are found in it by their string tags 1001 to 1004, not
     * by id.
     */
    private RelativeLayout base;
    private ImageButton boyIB,girlIB;
    
    private PatientItem patientItem;
    private ScheduleItem scheduleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookingfirstclinic);
        ApplicationShare.getCommonList().setupTheme(this);
        base = (RelativeLayout) this.findViewById(R.id.base);
        String patientDataString = getIntent().getStringExtra(PatientData);
        String scheduleDataString = getIntent().getStringExtra(ScheduleData);
        Gson gson = new Gson();
        patientItem = gson.fromJson(patientDataString, PatientItem.class);
        scheduleItem = gson.fromJson(scheduleDataString, ScheduleItem.class);
        
        // A non-null CDC patient type means the epidemic booking path; the phone field is then
        // prefilled with the CDC telephone.
        if (scheduleItem.getCdcpttype()!=null){
            // Tag 1002 is the phone button, so the prefilled number is shown and stored in
            // patientItem at the same time.
            Button button =(Button) base.findViewWithTag("1002");
            button.setText(scheduleItem.getCdcTelephone());
            patientItem.setTelephone(scheduleItem.getCdcTelephone());
        }
        
        boyIB=(ImageButton) findViewById(R.id.boyIB);
        girlIB=(ImageButton) findViewById(R.id.girlIB);
        // Gender starts as male both on screen and in patientItem; the reset action in
        // allFunctionkButtonlistener restores the same default.
        boyIB.setSelected(true);
        girlIB.setSelected(false);
        patientItem.setGender("M");
    }

    /*
    in: 無輸入參數
    out: 以Result通知前頁，再回到前頁。
     */
    private void returnSelectPage(){
        // Sets the shared flag and result code BookingRequestDone, then closes. Every path that
        // ends a booking attempt comes through here.
        share.setGotoNextPage(true);
        setResult(BookingRequestDone);
        finish();
    }

    public void inputDataDialog(View view){
        // The tag is parsed as an integer, so each view wired to this handler needs a numeric tag.
        // Tags 1001 to 1004 open input prompts; 2001 and 2002 switch gender.
        int viewTag = Integer.parseInt(view.getTag().toString()); 
        switch (viewTag) {
        case 1001:
            // The prompt writes the text to the button, which the submit check reads, and to
            // patientItem, which is what gets sent.
            InputHelper.getInstance().inputText(context, (Button)view, "請輸入姓名", 20, new InputHelper.Callback() {
                
                @Override
                public void inputCompletion(Button button, String inputString) {
                    button.setText(inputString);
                    patientItem.setName(inputString);
                }
            });
            break;
        case 1002: // isNo
            // Numeric prompt with a 20-character limit; it overwrites any CDC telephone prefilled
            // in onCreate.
            InputHelper.getInstance().inputNumber(context, (Button)view, "請輸入聯絡電話", 20, new InputHelper.Callback() {
                
                @Override
                public void inputCompletion(Button button, String inputString) {
                    button.setText(inputString);
                    patientItem.setTelephone(inputString);
                }
            });
            break;
        case 1003: // isNo
            // Postal code input is limited to 5 digits.
            InputHelper.getInstance().inputNumber(context, (Button)view, "請輸入郵遞區號", 5, new InputHelper.Callback() {
                
                @Override
                public void inputCompletion(Button button, String inputString) {
                    button.setText(inputString);
                    patientItem.setZipcode(inputString);
                }
            });
            break;
        case 1004:
            InputHelper.getInstance().inputText(context, (Button)view, "請輸入通訊地址", 999, new InputHelper.Callback() {
                
                @Override
                public void inputCompletion(Button button, String inputString) {
                    button.setText(inputString);
                    patientItem.setAddress(inputString);
                }
            });
            break;
        case 2001:
            patientItem.setGender("M");
            boyIB.setSelected(true);
            girlIB.setSelected(false);
            break;
        case 2002:
            patientItem.setGender("F");
            boyIB.setSelected(false);
            girlIB.setSelected(true);
            break;
        }
    }
    
    public void allFunctionkButtonlistener(View view){
        // Tag 1011 submits the form and tag 1012 resets it.
        int viewTag = Integer.parseInt(view.getTag().toString()); 
        
        switch (viewTag) {
        case 1011:  // 送出資料
            Button button1 = (Button) base.findViewWithTag("1001");
            Button button2 = (Button) base.findViewWithTag("1002");
            Button button3 = (Button) base.findViewWithTag("1003");
            Button button4 = (Button) base.findViewWithTag("1004");
            
            String error = "";
            // Checks run in order and stop at the first empty field, so only one missing item is
            // reported at a time. For example, an empty name and an empty phone produce only the
            // name error. The check reads the button texts, not patientItem.
            if (TextUtils.isEmpty(button1.getText().toString()))  
                error="請輸入姓名";
            else if (TextUtils.isEmpty(button2.getText().toString())) 
                error="請輸入聯絡電話";
            else if (TextUtils.isEmpty(button3.getText().toString())) 
                error="請輸入郵遞區號";
            else if (TextUtils.isEmpty(button4.getText().toString())) 
                error="請輸入通訊地址";
            
            if (error.length()>0) {
                CommonFunction.showAlertDialog(context, "驗證錯誤", error);
                return;
            }
            
            // The cover stays up until afterDoReg hides it.
            showCover("線上掛號", "掛號進行中，請稍候");
            // 無防疫類別時使用一般初診掛號，否則使用防疫掛號
            if (scheduleItem.getCdcpttype()==null)
                GetDoRegFirst.booking(patientItem, scheduleItem, new GetDoRegFirst.Callback() { 
                    @Override
                    public void getDoRegFirstDidFinish(boolean isSuccess, String message, DoRegItem doRegItem, ScheduleItem scheduleItem) {
                        // Both request paths share afterDoReg, so the reply is handled the same
                        // way for regular and epidemic bookings.
                        afterDoReg(isSuccess, message, doRegItem, scheduleItem);
                    }
                });
            else
                GetDoRegFirstCovid19.booking(patientItem, scheduleItem, new GetDoRegFirstCovid19.Callback() { 
                    @Override
                    public void getDoRegFirstDidFinish(boolean isSuccess, String message, DoRegItem doRegItem, ScheduleItem scheduleItem) {
                        afterDoReg(isSuccess, message, doRegItem, scheduleItem);
                    }
                });
            
            break;
        case 1012:  // 資料重設
            
            // Clears the four input buttons by tag; gender goes back to male in both the view and
            // patientItem.
            for (int i = 0; i < 4; i++) {
                int tag=1001+i;
                Button button = (Button) base.findViewWithTag(String.valueOf(tag));
                button.setText("");
            }
            boyIB.setSelected(true);
            girlIB.setSelected(false);
            patientItem.setGender("M");
            
            break;
        }
    }
    
    /**
     * The scheduleItem parameter, returned by the request, shadows the field and is the one used
     * to build the reminder.
     */
    private void afterDoReg(boolean isSuccess, String message, DoRegItem doRegItem, ScheduleItem scheduleItem){
        hideCover();
       if (isSuccess){
           // The success dialog starts the save-user flow only when its button is pressed; the
           // reminder update below runs at once without waiting for it.
           new AlertDialog.Builder(context).setTitle("掛號回覆")
           .setMessage(message)
           .setNegativeButton("確定", new DialogInterface.OnClickListener() {
               
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   addNewUserInfo(new UserItem(patientItem));
               }
           }).show();

           //新增掛號完成後，判斷提醒列表中是否存在相同提醒，若有則刪除
           RemindItem newRemindItem = new RemindItem(ApplicationShare.getCommonList().getSelectZone(), scheduleItem);
           // Any existing reminder with the same check string is removed first, so the list does
           // not hold two entries for this slot.
           if (share.remindHelper.getAllRemindMap().get(newRemindItem.toCheckString())!=null)
               share.remindHelper.remindListRemove(newRemindItem);
           
           // The registration number must be numeric text. The remind number is the registration
           // number minus 5, with a minimum of 1: registration 3 gives 1, 6 gives 1, and 12 gives
           // 7.
           int regNo = Integer.valueOf(doRegItem.getRegNumber());
           newRemindItem.setRegisterNo(regNo);
           if (regNo<6)
               newRemindItem.setRemindNo(1);
           else{
               regNo-=5;
               newRemindItem.setRemindNo(regNo);
           }
           share.remindHelper.remindListAdd(newRemindItem);
       }else {
           // On failure the message is shown, and confirming it still returns BookingRequestDone.
           showBookingReply(message);
       }
    }
    
    private void addNewUserInfo(final UserItem currentItem){
        // Only a patient who is not yet in the user list gets the prompt; otherwise the page
        // returns at once.
        boolean isExist=share.setupItem.isUserExist(currentItem);
        
        if (!isExist)
            new AlertDialog.Builder(this).setTitle("線上掛號")
            .setMessage("是否要將個人資料新增到使用者列表?")
            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // user 加入
                    share.setupItem.getUserItems().add(currentItem);
                    // save
                    share.setupItem.save();
                    returnSelectPage();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnSelectPage();
                }
            })
            .setCancelable(false)
            .show();
        
        else
            returnSelectPage();
    }
    
    /**
     * Shown for failed bookings; its single button closes the screen through returnSelectPage.
     */
    private void showBookingReply(String string) {
        
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("掛號回覆");
        builder1.setMessage(string);
        builder1.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        returnSelectPage();
                    }
                });
        
        builder1.show();

    }

}
