/*
 * Runs the online-booking form: the patient enters a national ID, a birthday and the captcha from
 * the generated image, or picks a saved user, and then a chain of asynchronous steps books the
 * chosen schedule. The chain goes from the smoking questionnaire check to a patient query, then to
 * a regular, Covid19 or other-branch first-visit booking. It ends with a reminder update and
 * either a health-education fetch or a reply dialog. scheduleItem, patientItem, checkCodeStr and
 * bookingBackMessage are fields shared by these callbacks, and each ending path calls
 * returnSelectPage to finish the activity. onCreate must run first because it deserializes
 * scheduleItem and creates patientItem, which every later step reads.
 */
package com.dradetor.mobile.hospital.tcmg.Booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradetor.mobile.hospital.tcmg.Function.RenewSmoke;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.SubFunction.GetDM;
import com.dradetor.mobile.library.SubFunction.GetDoReg;
import com.dradetor.mobile.library.SubFunction.GetDoRegCovid19;
import com.dradetor.mobile.library.SubFunction.GetDoRegFirstHosp;
import com.dradetor.mobile.library.SubFunction.GetPatQuery;
import com.dradetor.mobile.library.SubFunction.SmokeHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CodeUtils;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.InputHelper;
import com.dradetor.mobile.library.data.DoRegItem;
import com.dradetor.mobile.library.data.PatQueryItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.dradetor.mobile.library.data.UserItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

public class OnLineBookingSetupDataInput extends CommonFunctionCallBackActivity {
    /**
     * Intent extra key whose value is a ScheduleItem serialized as JSON; onCreate reads it back
     * with Gson.
     */
    public static final String BookingData = "Booking Data";
    /**
     * Captcha text generated in onCreate; the completion button compares the entered text against
     * it exactly, so case matters.
     */
    private String checkCodeStr;
    private RelativeLayout base;
    private ArrayList<UserItem> allUserList;
    private ScheduleItem scheduleItem;
    /**
     * onCreate creates this empty. The input dialogs fill it field by field, or initUserInfo
     * replaces it whole. The queries, bookings and new-user prompt all read it.
     */
    private PatientItem patientItem;
    private UserItem newUserInfo;
    /**
     * Default password from setup, turned into an empty string when none is stored; a non-empty
     * value makes askUserName ask for it first.
     */
    private String password;
    /**
     * Server reply kept by afterDoReg so callBackFunction can still show it after the
     * health-education fetch finishes.
     */
    private String bookingBackMessage;
    /**
     * Set by askForFirstBookFromAnotherHospital so startFirstBook can pass the other branch's
     * record to the booking call.
     */
    private PatQueryItem patQueryItem;

    /**
     * Ending step of every path in the flow: it sets the shared next-page flag before closing this
     * screen.
     */
    public void returnSelectPage() {
        share.setGotoNextPage(true);
        finish();
    }

    public void inputDataDialog(final View view) {
        // The view tag must parse as an integer; tags other than 1001 to 1003 do nothing.
        switch(Integer.parseInt(view.getTag().toString())) {
            case 1001:                      //輸入身分證字號
                InputHelper.getInstance().inputText(context,(Button) view, "請輸入身分證字號", 10, new InputHelper.Callback(){

                    @Override
                    public void inputCompletion(Button btn, String content) {
                        // Uppercased before validation, so a lowercase leading letter is accepted.
                        // On an invalid ID the alert shows and neither the button nor patientItem
                        // changes.
                        String str1 = content.toUpperCase();
                        boolean valid = CommonFunction.isValidIDorRCNumber(str1);
                        if(valid==false) {
                            CommonFunction.showAlertDialog(context,
                                    "", "輸入的身分證字號格式不正確");
                            return;
                        }
                        btn.setText(str1);
                        patientItem.setIdNumber(str1);
                    }
                });
                break;
            case 1002:            //輸入生日
                InputHelper.getBirthdayTW(context, (Button) view, new InputHelper.BirthdayTWCallback() {

                    @Override
                    public void inputCompletion(String result, String display, String twDate, String twDisplay) {
                        // The button shows the display form, while patientItem keeps both the date
                        // value and its display text.
                        Button btn = (Button) view;
                        btn.setText(twDisplay);
                        patientItem.setBirthday(twDate);
                        patientItem.setBirthdayCH(twDisplay);
                    }
                });
                break;
            case 1003:
                ImageView checkCodeImg = (ImageView)findViewById(R.id.checkCodeImg);
                BitmapDrawable drawable = (BitmapDrawable)checkCodeImg.getDrawable();
                // The dialog is given the bitmap currently on screen so the user types what they
                // see. No callback is passed, so the answer lands only on the button text, which
                // the completion check reads later.
                InputHelper.getInstance().inputCheckCodeDialog(context,(Button) view, "請輸入下方驗證碼", 2, (Bitmap)drawable.getBitmap(), null);
                break;
        }
    }

    public void allFunctionkButtonlistener(View view) {
        switch(Integer.parseInt(view.getTag().toString())) {
            case 1011:                  //完成
                Button userIdButton = (Button)base.findViewWithTag("1001");
                Button birthdayButton = (Button)base.findViewWithTag("1002");
                Button checkCodeButton = (Button)base.findViewWithTag("1003");
                String alertMessage = "";
                // Checks run in order and only the first failure is reported. For example, with
                // the ID filled and the birthday empty, the user sees the birthday prompt even if
                // the captcha is also wrong.
                if(TextUtils.isEmpty(userIdButton.getText().toString()))    //身分證字號未冊入
                    alertMessage = "請輸入身分證字號";
                else if(TextUtils.isEmpty(birthdayButton.getText().toString()))
                    alertMessage = "請選擇生日";
                else if(TextUtils.isEmpty(checkCodeButton.getText().toString()))
                    alertMessage = "請輸入驗證碼";
                else if(!checkCodeButton.getText().toString().equals(checkCodeStr))
                    alertMessage = "驗證碼不正確";


                if(alertMessage.length()>0) {   //有錯誤訊息，跳出提示
                    CommonFunction.showAlertDialog(context, "驗證錯誤", alertMessage);
                    return;
                }
                // The cover stays up across the whole asynchronous chain; each failure branch
                // later calls hideCover itself.
                showCover("線上掛號", "掛號進行中，請稍候");
                checkSmoke();       //檢查是否要回答煙檳酒問卷
                break;
            case 1012:  //清除
                // Tags are built as i+1001, so i = 0, 1 and 2 clear the ID, birthday and captcha
                // buttons.
                for(int i=0; i<3; i++) {
                    Button btn = (Button)base.findViewWithTag(String.valueOf(i+1001));
                    btn.setText("");
                }
                break;
            case 1013:  //返回
                returnSelectPage();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, which is why this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);          //拿掉標題列
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingsetupdatainput);
        ApplicationShare.getCommonList().setupTheme(this);
        base = (RelativeLayout)findViewById(R.id.base);
        ImageView checkCodeImg = (ImageView)findViewById(R.id.checkCodeImg);

        //建立驗證碼圖片
        Bitmap tmp=CodeUtils.getInstance().createBitmap();
        // The code string is read from the same CodeUtils instance right after createBitmap,
        // pairing it with the image shown below.
        checkCodeStr = CodeUtils.getInstance().getCode();
        int width = (int)getResources().getDimension(R.dimen.check_code_image_width);
        int height = (int)getResources().getDimension(R.dimen.check_code_image_height);
        // getResizedBitmap takes the height before the width, matching the order passed here.
        checkCodeImg.setImageBitmap(getResizedBitmap(tmp,height,width));

        String jSon = getIntent().getStringExtra(BookingData);
        Gson gson = new Gson();
        // A non-null cdcpttype here later routes the booking to GetDoRegCovid19 instead of
        // GetDoReg.
        scheduleItem = gson.fromJson(jSon, ScheduleItem.class);


        if(scheduleItem.getCdcpttype()!=null) {
            Log.d("ga",scheduleItem.getCdcpttype());
        }

        patientItem = new PatientItem();
        allUserList = share.setupItem.getUserItems();
        // The null setup password becomes an empty string so askUserName can safely call length()
        // on it.
        if((password=share.setupItem.getUserPwd())==null)
            password = "";
        // The saved-user prompt appears only when at least one user is stored; otherwise the form
        // starts empty for manual input.
        if(allUserList.size()>0)
            askUserName();
    }

    /**
     * Both booking callbacks hand their result to afterDoReg, so regular and Covid19 bookings
     * follow the same steps afterwards.
     */
    private final GetDoReg.Callback getDoRegCallback = new GetDoReg.Callback() {
        @Override
        public void getDoRegDidFinish(boolean isSuccess, String message, DoRegItem doRegItem, ScheduleItem scheduleItem) {
            afterDoReg(isSuccess,message,doRegItem,scheduleItem);
        }
    };

    private final GetDoRegCovid19.Callback getDoRegCovid19Callback = new GetDoRegCovid19.Callback() {
        @Override
        public void getDoRegCovid19DidFinish(boolean isSuccess, String message, DoRegItem doRegItem, ScheduleItem scheduleItem) {
            afterDoReg(isSuccess,message,doRegItem,scheduleItem);
        }
    };

    /**
     * On success it rebuilds the reminder for this zone and schedule. It then either fetches
     * health-education data (zone 0) or shows the reply and offers to save the user. On failure it
     * drops the cover and shows the reply, which returns to the selection page.
     */
    private void afterDoReg(boolean isSuccess, String message, DoRegItem doRegItem, ScheduleItem scheduleItem) {
        if(isSuccess) {
            RemindItem remindItem = new RemindItem(ApplicationShare.getCommonList().getSelectZone(),scheduleItem);
            // Any reminder with the same check key is removed first so the add below does not
            // leave two entries for one schedule.
            if(share.remindHelper.getAllRemindMap().get(remindItem.toCheckString())!=null) {
                share.remindHelper.remindListRemove(remindItem);
            }
            int reg = Integer.valueOf(doRegItem.getRegNumber());
            remindItem.setRegisterNo(reg);
            // The reminder number is five places before the registration number, with a floor of
            // 1. For example, reg 12 gives 7 and reg 3 gives 1.
            if(reg<6)
                remindItem.setRemindNo(1);
            else
                remindItem.setRemindNo(reg-5);
            share.remindHelper.remindListAdd(remindItem);

            bookingBackMessage = message;
            if(share.appPreferenceItem.getSelectZone()==0) {
                if(share.getDm==null)
                    share.getDm=new GetDM(context);
                // The fetch result comes back through callBackFunction, which reads
                // share.getDm.backHtml together with bookingBackMessage.
                share.getDm.startToGetData(context, patientItem.getIdNumber(),patientItem.getBirthday(), scheduleItem.getDeptName());
            }
            else {
                new android.app.AlertDialog.Builder(context)
                        .setTitle("掛號回覆")
                        .setMessage(message)
                        .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                addNewUserInfo(new UserItem(patientItem));
                            }
                        })
                        .show();
            }
        }
        else {
            hideCover();
            showBookingReply(message);
        }
    }

    /**
     * Asks whether to book as a saved user. A set password is checked first. A single saved user
     * is applied directly, and several saved users are offered as a list. Cancel leaves the form
     * empty.
     */
    private void askUserName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("訊息提示");

        builder.setMessage("請問是否以預設使用者身份掛號?");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int i) {
                if(password.length()>0) {
                    askForPassword();
                }
                else if(allUserList.size() == 1) {
                    newUserInfo = allUserList.get(0);
                    initUserInfo();
                }
                else
                    selectUserInfo();
            }
        });

        builder.setNegativeButton("取消",
                (DialogInterface.OnClickListener)null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Used when the patient query marks a first visit but names another branch. Yes books from
     * that branch's record, and No opens the first-clinic page with the patient and schedule as
     * JSON. That page's result comes back through onActivityResult.
     */
    private void askForFirstBookFromAnotherHospital(PatQueryItem patQueryItem) {
        this.patQueryItem = patQueryItem;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("訊息提示");
        builder.setMessage("您曾經在晨星醫療集團其他院區看診，請問是否需要使用該資料初診");
        DialogInterface.OnClickListener onYesButtonListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int i) {
                startFirstBook();
            }
        };
        DialogInterface.OnClickListener onNoButtonListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int i) {
                Gson gson = new Gson();
                Intent intent = new Intent();
                intent.putExtra("Patient Data",gson.toJson(patientItem));
                intent.putExtra("Schedule Data",gson.toJson(scheduleItem));
                intent.setClass(context, OnLineBookingFirstClinic.class);
                share.setGotoNextPage(true);
                startActivityForResult(intent,0);
            }
        };

        builder.setPositiveButton("我要使用其他院區病歷資料掛號",onYesButtonListener);
        builder.setNegativeButton("不要，我要自行輸入掛號資料", onNoButtonListener);
        builder.setCancelable(false);
        builder.show();
    }

    private void askForPassword() {
        // No button is passed, so the entered text only goes to the callback; nothing is shown on
        // screen.
        InputHelper.getInstance().inputText(context,null, "請輸入預設密碼", 12, new InputHelper.Callback() {
            @Override
            public void inputCompletion(Button btn, String content) {
                String str1 = content.toUpperCase();
                // The input is uppercased before comparing; on a mismatch the prompt just closes
                // with no message and the form stays empty.
                if(!str1.equals(password)) {
                    return;
                }
                if(allUserList.size() == 1) {
                    newUserInfo = allUserList.get(0);
                    initUserInfo();
                }
                else
                    selectUserInfo();
            }
        });
    }

    private void selectUserInfo() {
        String[] userStringData = new String[allUserList.size()];
        for(int i=0; i<allUserList.size(); i++) {
            UserItem item = allUserList.get(i);
            // Each entry shows the masked ID and masked birthday, in the same order as
            // allUserList, so the clicked index maps straight back to a user.
            userStringData[i] = item.toHideUserIDString() + " " + item.toHideBirthdayString();
        }
        CommonList.showItemsDialog(context,"請選擇預設使用者資訊",userStringData,new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int j) {
                // An index equal to the list size is ignored, so only real entries apply a user.
                if(j!=allUserList.size()) {
                    newUserInfo = allUserList.get(j);
                    initUserInfo();
                }
            }});
    }

    private void initUserInfo() {
        // patientItem is replaced rather than updated, so values typed earlier are dropped. The
        // buttons are found by id here, while other code finds them by tag.
        patientItem = new PatientItem(newUserInfo);
       ((Button)findViewById(R.id.userID)).setText(newUserInfo.getIdNumber());
        ((Button)findViewById(R.id.birthday)).setText((newUserInfo.getBirthdayCH()));
    }

    private void addNewUserInfo(final UserItem newUserInfo) {
        // The prompt appears only for a user not already saved. Saving appends to the shared list
        // and persists it, and both answers end by leaving this screen.
        if(!share.setupItem.isUserExist(newUserInfo)) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle("線上掛號")
                    .setMessage("是否要將個人資料新增到使用者列表?")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            share.setupItem.getUserItems().add(newUserInfo);
                            share.setupItem.save();
                            returnSelectPage();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            returnSelectPage();
                        }
                    }).setCancelable(false)
                    .show();
        }
        else {
            returnSelectPage();
        }
    }

    private void showBookingReply(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("掛號回覆");
        builder.setMessage(message);
        // Dismissing via the button always returns to the selection page, so a failed booking ends
        // the screen.
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                returnSelectPage();
            }
        });
        builder.show();
    }

    private void showCreateNewAccount() {
        Button btn = (Button)base.findViewWithTag("1001");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("掛號回覆");
        // The message quotes the ID from the button so the user can see what was searched and
        // correct it.
        String message = String.format(Locale.getDefault(),"您輸入的身份證字號(%s)在本院查無資料，請問是否為初診掛號？", btn.getText());
        builder.setMessage(message);
        builder.setPositiveButton("我要初診掛號", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogInterface, int i) {
                Gson gson = new Gson();
                Intent intent = new Intent();
                intent.putExtra("Patient Data",gson.toJson(patientItem));
                intent.putExtra("Schedule Data",gson.toJson(scheduleItem));
                intent.setClass(context, OnLineBookingFirstClinic.class);
                share.setGotoNextPage(true);
                startActivityForResult(intent,0);
            }
        });
        // A null listener just closes the dialog; the cover is already hidden, so the user can
        // edit the ID and try again.
        builder.setNegativeButton("我的身份證字號錯了", null);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes set by the pages started from here choose the next step. 9997 reruns the
        // patient query, 9998 offers to save the user and 9999 returns. Any other code just drops
        // the cover.
        if (resultCode == 1002)
            onUserLeaveHint();
        else if(resultCode==9999) {
            returnSelectPage();
        }
        else if(resultCode==9998)
            addNewUserInfo(new UserItem(patientItem));
        else if(resultCode==9997)
            GetPatQuery.query(patientItem, getPatQueryCallback);
        else
            hideCover();
    }

    //改變bitmap大小
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        // Width and height scale independently, so the aspect ratio is not kept. For example, a
        // 200x80 bitmap sized to width 300 and height 60 gives scales of 1.5 and 0.75. Filtering
        // is off.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    @Override
    public void callBackFunction(int hospitalValue) {
        // The cover is hidden before either branch, since both end in a dialog or another page.
        hideCover();
        // The health-education page gets the fetched HTML plus the saved booking reply; its result
        // returns through onActivityResult.
        if(hospitalValue==9010) {   //正常，進行衛教頁面
            Intent intent = new Intent();
            share.setGotoNextPage(true);
            intent.setClass(this, OnLineBookingDM.class);
            intent.putExtra("DM Html Data",share.getDm.backHtml);
            intent.putExtra("DM Message Data",bookingBackMessage);
            startActivityForResult(intent, 0);
        }
        else {
            // On any other value the booking reply is still shown, then the user is offered saving
            // to the list.
            new AlertDialog.Builder(context)
                    .setTitle("掛號回覆")
                    .setMessage(bookingBackMessage)
                    .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            addNewUserInfo(new UserItem(patientItem));
                        }
                    })
                    .show();
        }
    }

    /**
     * The helper is created lazily and shared. Its callbacks switch to the UI thread before
     * touching views or dialogs. If a renewal is needed, the questionnaire is downloaded and
     * RenewSmoke opens, whose result returns through onActivityResult. Otherwise the patient query
     * runs. Any failure drops the cover and shows an alert.
     */
    private void checkSmoke() {
        if(share.smokeHelper==null)
            share.smokeHelper=new SmokeHelper();
        share.smokeHelper.startToCheckSmokeExpired(OnLineBookingSetupDataInput.this,
                patientItem.getIdNumber(),
                new SmokeHelper.Callback() {
                    @Override
                    public void getSyncFlag(final Boolean isSuccess, final Boolean needRenew) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                share.cf.nslog(String.format("startToCheckSmokeExpired isSuccess = %b, NeedRenew = %b",
                                        isSuccess, needRenew));
                                if(isSuccess) {
                                    if (needRenew) {
                                        share.smokeHelper.getRenewSmokeData(context,
                                                share.getMemoList.getMemoItem().getRenewSmoke(), new SmokeHelper.Callback() {
                                                    @Override
                                                    public void getSyncFlag(final Boolean isSuccess, final String surveyName) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (isSuccess) {
                                                                    share.cf.nslog(String.format("getRenewSmokeData isSuccess = %b, NeedRenew = %b",
                                                                            isSuccess, needRenew));
                                                                    share.setGotoNextPage(true);
                                                                    Intent intent = new Intent();
                                                                    intent.setClass(OnLineBookingSetupDataInput.this, RenewSmoke.class);
                                                                    intent.putExtra("surveyName", surveyName);
                                                                    startActivityForResult(intent, 0);
                                                                } else {
                                                                    hideCover();
                                                                    share.cf.nslog("getRenewSmokeData isSuccess = false");
                                                                    showAlertDialog("掛號失敗",
                                                                            "煙檳酒問卷檔案取得失敗，請稍後再試", null);
                                                                }
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void getSyncFlag(Boolean isSuccess, Boolean renewSmoke) {
                                                    }
                                                });
                                    }
                                    else {
                                        GetPatQuery.query(patientItem, getPatQueryCallback);
                                    }
                                }
                                else {
                                    hideCover();
                                    share.cf.nslog("startToCheckSmokeExpired isSuccess = false");
                                    showAlertDialog("掛號失敗",
                                            "煙檳酒檢查失敗，請稍後再試", null);
                                }
                            }
                        });
                    }

                    @Override
                    public void getSyncFlag(Boolean isSuccess, String renewSmoke) {
                    }
                });
    }

    private final GetPatQuery.Callback getPatQueryCallback = new GetPatQuery.Callback() {
        @Override
        public void getPatQueryDidFinish(boolean b, PatQueryItem patQueryItem) {
            if(b) {
                // The comparison ignores case, so y and Y both mean a first visit. The cover is
                // hidden here because the next step is a dialog, not a request.
                if(patQueryItem.getIsFirst().equalsIgnoreCase("Y")) {
                    hideCover();
                    // An empty branch mark means no record anywhere, which leads to the
                    // first-visit prompt. Otherwise the other-branch record is offered.
                    if (patQueryItem.getHospmark().isEmpty()) {
                        showCreateNewAccount();
                    } else {
                        askForFirstBookFromAnotherHospital(patQueryItem);
                    }
                }
                else {
                    // For a returning patient the schedule's cdcpttype picks the booking call;
                    // both calls end in afterDoReg.
                    if (scheduleItem.getCdcpttype() == null) {
                        GetDoReg.booking(patientItem, scheduleItem, getDoRegCallback);
                    } else {
                        GetDoRegCovid19.booking(patientItem, scheduleItem, getDoRegCovid19Callback);
                    }
                }
            }
            else {
                hideCover();
                showBookingReply("發生不明錯誤，可能是網路問題，請稍後再試");
            }
        }
    };

    private void startFirstBook() {
        // The cover is shown again because it was hidden when the query reported a first visit.
        showCover("線上掛號", "掛號進行中，請稍候");
        GetDoRegFirstHosp.booking(patientItem, scheduleItem, patQueryItem, new GetDoRegFirstHosp.Callback() {
            @Override
            public void getDoRegFirstDidFinish(boolean isSuccess, String message, DoRegItem doRegItem, ScheduleItem scheduleItem) {
                afterDoReg(isSuccess,message,doRegItem,scheduleItem);
            }
        });
    }
}
