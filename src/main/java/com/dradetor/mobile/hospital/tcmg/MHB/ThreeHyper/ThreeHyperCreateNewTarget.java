/*
 * Runs a screen that creates a new record target, with a name, a birthday and a sex, for the
 * current user kept by the shared helper in the application object. The name, birthday and sex
 * buttons open dialogs that write the chosen value into the button text and into the birthday and
 * sexType fields. creatNewTarget reads that state, rejects an empty or duplicate name, shows a
 * progress dialog and sends a JSON object through the helper. A JSONArray reply with an
 * "addTarget" entry of status 0 replaces the stored target list, makes the new target the default
 * and finishes with RESULT_OK. Cancelling finishes with RESULT_CANCELED instead.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.GetInternetDataCallBack;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.library.data.ThreeHyper.ThreeHyperUserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeHyperCreateNewTarget extends CommonFunctionCallBackActivity implements GetInternetDataCallBack {

    private static final String TAG = ThreeHyperCreateNewTarget.class.getSimpleName();
    /**
     * Kept so the anonymous dialog listeners can reach the activity without qualifying "this".
     */
    private final Context context = this;
    private ThreeHyperUserInfo userInfo;

    /**
     * Null until the first valid submission; cancel and both result callbacks check for null
     * before dismissing it.
     */
    public ProgressDialog statusShower = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.three_hyper_createnew);

        ApplicationShare.getCommonList().setupTheme(this);

        share = (ApplicationShare) getApplication();
        // Passes this activity, which implements the result callbacks below, to the same helper
        // that later sends the create request.
        share.threeHypersHelper.changParentFunction(this);

        // Holds year, month and day, with the month stored 1-based; the date picker and the
        // request body both read it.
        birthday = new int[]{0,0,0};

        sexType = "男";
        Calendar calendar = Calendar.getInstance();
        // The default birthday is today's day and month, forty years back.
        birthday[0] = calendar.get(Calendar.YEAR) - 40;
        birthday[1] = calendar.get(Calendar.MONTH) + 1; // Note: zero based!
        birthday[2] = calendar.get(Calendar.DAY_OF_MONTH);

        nameBtn = (Button) findViewById(R.id.createNew_name);
        Button birthdayBtn = (Button) findViewById(R.id.createNew_birthday);
        birthdayBtn.setText(birthday[0]+"/"+birthday[1]+"/"+birthday[2]);
        Button sexBtn = (Button) findViewById(R.id.createNew_sex);
        sexBtn.setText(sexType);

    }

    /**
     * These fields are declared after onCreate but assigned there, so they are set before any
     * button handler can run.
     */
    private int[] birthday;
    private String sexType;
    private Button nameBtn;

    /**
     * Called when the progress dialog is cancelled, so backing out of a pending request also
     * leaves the screen with a cancelled result.
     */
    protected void cancel(boolean isFromUserButtonOrEvent) {
        if (statusShower != null)
            statusShower.dismiss();
        returnSelectPage();
    }

    /**
     * Opens a date picker that starts at the stored birthday and, once a date is chosen, updates
     * both the array and the tapped button's label.
     */
    public void getBirthday(View view){
        final View clickButton = view;

        // 設定初始日期
        DatePickerDialog dpd = new DatePickerDialog(view.getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        birthday[0] = year;
                        // The picker reports a 0-based month, so January arrives as 0 and is
                        // stored as 1; the initial value below subtracts 1 again for the same
                        // reason.
                        birthday[1] = monthOfYear+1;
                        birthday[2] = dayOfMonth;
                        String dateStr = year + "/" + (monthOfYear+1) + "/" + dayOfMonth;
                        ((Button) clickButton).setText(dateStr);
                    }
                }, birthday[0], birthday[1]-1, birthday[2]);

        // 限制最大日期
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        // setMaxDate above limits the choice to today or earlier, so a birthday can't lie in the
        // future.
        dpd.show();
    }

    public void getSex(View view){
        final View clickButton = view;

        // The chosen index picks from this array, so the label and sexType always hold one of
        // these three strings.
        final String [] items = {"男", "女", "無"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇性別");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                sexType = items[item];
                ((Button) clickButton).setText(sexType);
            }
        });

        builder.create().show();
    }

    /**
     * The name is the only field validated here; birthday and sex always hold a value from
     * onCreate or their dialogs.
     */
    public void creatNewTarget(View view){
        boolean isValid = true;

        // Looked up again from the layout before its text is read.
        nameBtn = (Button) findViewById(R.id.createNew_name);

        if(nameBtn.getText()==null || nameBtn.getText().length()<=0)
            isValid = false;
        else{//確保暱稱/姓名不重複
            boolean isDuplicate = false;
            // Every existing target is compared with the exact button text, so names that differ
            // only in case or spacing count as different.
            for(TargetInfo info : share.threeHypersHelper.getNowUserInfo().getTargets()){
                if(info.getName().equals(nameBtn.getText().toString()))
                    isDuplicate = true;
            }
            if(isDuplicate){//資料重複了
                CommonFunction.showAlertDialog(this, "", String.format("暱稱/姓名 %s 不可重複。", nameBtn.getText().toString()));
            }else{
                // Cancelable, with the listener routing a back-press to cancel(true); touches
                // outside the dialog are turned off just below, so only back dismisses it.
                statusShower = ProgressDialog.show(this, "", "紀錄對象建立進行中，請稍候", true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
                statusShower.setCanceledOnTouchOutside(false);
                statusShower.show();

                try {
                    JSONObject newTargetObj = new JSONObject();
                    newTargetObj.put("name", nameBtn.getText());
                    newTargetObj.put("birthday", birthday[0]+"/"+birthday[1]+"/"+birthday[2]);
                    newTargetObj.put("sex", sexType);
                    // After this call the progress dialog stays up until one of the result
                    // callbacks below dismisses it.
                    share.threeHypersHelper.createTarget(newTargetObj);
                }catch (JSONException e){
                    CommonFunction.showAlertDialog(this, "", "系統錯誤，錯誤訊息:"+e.getMessage());
                }
            }
        }

        // isValid is cleared only by an empty name; a duplicate name has already shown its own
        // alert above.
        if(!isValid){
            CommonFunction.showAlertDialog(this, "", "暱稱/姓名不可空白。");
        }

    }

    /**
     * Reports result -1 and the string "null" as target_no under RESULT_CANCELED; the success path
     * also sends result -1, so callers tell the two apart by the result code.
     */
    private void returnSelectPage(){
        Intent intent = new Intent();

        intent.putExtra("result", -1);
        intent.putExtra("target_no", "null");
        setResult(RESULT_CANCELED, intent);

        finish();
    }

    public void returnSelectPage(View view){
        returnSelectPage();
    }

    /**
     * Shared by several buttons: the tapped button's id decides which check runs, and its current
     * text seeds the input, which is capped at 10 characters.
     */
    public void inputDataDialog(View view){
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        final Button clickButton = (Button) view;

        TextView titleLabel = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        titleLabel.setText("請輸入記錄目標暱稱或是姓名");
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        userInput.setText(clickButton.getText());

        //設定Dialog1的一些屬性值
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int id) {
                                boolean canSetContent = true;
                                // On a failed check the alert is shown and the button keeps its
                                // old text; the dialog still closes.
                                if(clickButton.getId()==R.id.createNew_mail){//如果撰寫的是信箱則確認信箱有效性
                                    if(!CommonFunction.isValidEmail(userInput.getText().toString())) {
                                        canSetContent = false;
                                        CommonFunction.showAlertDialog(context, "", "郵件格式有誤，請再次檢查");
                                    }
                                    if (userInput.getText().length() > 10)
                                        clickButton.setTextSize(16);
                                    else if (userInput.getText().length() > 20)
                                        clickButton.setTextSize(14);
                                    else if (userInput.getText().length() > 20)
                                        clickButton.setTextSize(12);
                                }
                                //如果撰寫的是電話則確認為數字格式
                                if(clickButton.getId()==R.id.createNew_tel || clickButton.getId()==R.id.idNO){
                                    // isDigitsOnly returns true for empty text, so the separate
                                    // isEmpty test is what rejects a blank phone or ID number.
                                    if(TextUtils.isEmpty(userInput.getText()) || !TextUtils.isDigitsOnly(userInput.getText())) {
                                        canSetContent = false;
                                        CommonFunction.showAlertDialog(context, "", "電話格式有誤，不可輸入非數字，請再次檢查");
                                    }
                                }

                                if(canSetContent) {
                                    clickButton.setText(userInput.getText().toString());
                                }
                            }
                        })
                .setNegativeButton("",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // 建立Alert Dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // 顯示Dialog
        alertDialog.show();
    }

    @Override
    public void getMessageFromSubClass(int stringID) {
        if(statusShower!=null && statusShower.isShowing())
            statusShower.dismiss();

        if(stringID == 0){
            // The alert is posted to the UI thread because this callback may arrive on another
            // thread.
            runOnUiThread(new Runnable(){

                @Override
                public void run(){
                    CommonFunction.showAlertDialog(context, "傳輸錯誤", "目前無法完成讀取程序，可能是網路問題，請檢查網路設定或是稍候再試。");
                }
            });
        }
    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray jsonArray) {
        if(statusShower!=null && statusShower.isShowing())
            statusShower.dismiss();

        try {

            for(int i=0; i<jsonArray.length(); i++){
                JSONObject rootObj = jsonArray.getJSONObject(i);
                String fu = rootObj.getString("fu");
                switch (fu){
                    case "addTarget":{
                        if(rootObj.getInt("status")==0){
                            JSONArray answerArray = rootObj.getJSONArray("answerList");
                            ArrayList<TargetInfo> targetList = new ArrayList<>();

                            String newTargetId = null;
                            // Each returned name is compared with the name button's text; the last
                            // matching row sets newTargetId, which stays null if none matches.
                            for(int j=0; j<answerArray.length(); j++){
                                TargetInfo rowTarget = new TargetInfo(answerArray.getJSONObject(j));
                                targetList.add(rowTarget);
                                if(rowTarget.getName().equals(nameBtn.getText())){
                                    newTargetId = rowTarget.getNo();
                                }
                            }

                            // The reply's full list replaces the stored targets, not just an
                            // appended row, and the user info is then written back through the
                            // helper with the new default target.
                            share.threeHypersHelper.getNowUserInfo().setTargets(targetList);
                            share.threeHypersHelper.getNowUserInfo().setDefault_target(newTargetId);
                            share.threeHypersHelper.writeUserInfo(share.threeHypersHelper.getNowUserInfo());

                            Intent intent = new Intent();

                            intent.putExtra("result", -1);
                            intent.putExtra("target_no", newTargetId);
                            // Returns the new target number under RESULT_OK so the caller can
                            // select it; finish follows at once.
                            setResult(RESULT_OK, intent);

                            finish();
                        }else{
                            // A non-zero status leaves the screen open with the progress dialog
                            // already dismissed, so the user can try again.
                            CommonFunction.showAlertDialog(this, "傳輸錯誤", "目前無法完成建立目標程序，可能是網路問題，請檢查網路設定或是稍候再試。");
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // A malformed reply is only logged; the progress dialog is already gone and the screen
            // stays open.
            e.printStackTrace();
        }
    }

    /**
     * Bundle replies are ignored by this screen; only the JSONArray form is handled.
     */
    @Override
    public void getMessageFromSubClassByBundle(Bundle bundle) {

    }

}
