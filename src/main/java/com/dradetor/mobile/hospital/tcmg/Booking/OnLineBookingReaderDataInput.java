/*
 * Collects an ID number, a birthday and a picture check code, then queries the patient's existing
 * registrations. onCreate draws the check code image, keeps its text, and offers to prefill from
 * saved users when any exist; that path runs through askUserName, askForPassword and
 * selectUserInfo and can end in initUserInfo, which replaces patientItem. The input dialogs fill
 * patientItem field by field while the buttons tagged 1001 to 1003 show the entries. Submitting
 * checks the three button texts and calls GetRegQuery.bookingReader. The callback then either
 * saves reminders and returns (when opened from reminders), opens OnLineBookingList with the
 * results, or shows the reply text.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.SubFunction.GetRegQuery;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CodeUtils;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.InputHelper;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RegQueryItem;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.data.UserItem;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity
{
  /**
   * Intent extra key; onCreate reads the same literal text rather than this constant, so the two
   * must stay equal.
   */
  public static final String IsFromRemind = "Is From Remind";
  
  /**
   * Text of the generated check code; submit needs the entry on the button tagged 1003 to equal it
   * exactly, letter case included.
   */
  private String checkCodeStr;
  /**
   * Root layout that the submit and clear actions search by tag for the three input buttons.
   */
  private RelativeLayout base;
  /**
   * Data sent with the query; filled by the input dialogs or replaced whole by initUserInfo, never
   * read from the button texts.
   */
  public PatientItem patientItem;
  /**
   * True when opened from the reminder flow, so results become reminders instead of opening the
   * list screen.
   */
  private boolean isFromRemind;
  
  /**
   * Saved users from setup; an empty list skips the prefill prompt entirely.
   */
  private ArrayList<UserItem> allUserList;
  /**
   * User picked for prefilling, always set just before initUserInfo reads it.
   */
  private UserItem newUserInfo;
  /**
   * Saved default password; an empty value means no password prompt is shown.
   */
  private String password;
  
  public void onCreate(Bundle savedInstanceState)
  {
    requestWindowFeature(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinebookingreaderdatainput);
		ApplicationShare.getCommonList().setupTheme(OnLineBookingReaderDataInput.this);
		
    ImageView checkCodeImg = (ImageView)findViewById(R.id.checkCodeImg);
    // The code text is read right after the image is made and kept for the comparison on submit.
    Bitmap checkCodeBitmap = CodeUtils.getInstance().createBitmap();
    checkCodeStr = CodeUtils.getInstance().getCode();
    
    // Target size comes from dimension resources in pixels; note that getResizedBitmap takes
    // height before width.
    int width = (int)getResources().getDimension(R.dimen.check_code_image_width);
    int height = (int)getResources().getDimension(R.dimen.check_code_image_height);
    
    Bitmap newBitmap = getResizedBitmap(checkCodeBitmap, height, width);
    checkCodeImg.setImageBitmap(newBitmap);
    
    
    this.base = ((RelativeLayout)findViewById(R.id.base));
    this.isFromRemind = getIntent().getBooleanExtra("Is From Remind", false);
    
    // Starts empty so that the ID and birthday dialogs can fill it one field at a time.
    this.patientItem = new PatientItem();
    
    this.allUserList = this.share.setupItem.getUserItems();
    this.password = this.share.setupItem.getUserPwd();
    // A null saved password becomes empty so the length checks in askUserName work.
    if (this.password==null) this.password = "";
    
    // Only prompt for a default identity when at least one saved user exists.
    if (this.allUserList.size() > 0) {askUserName();}
  }
  
  /**
   * Sets the shared go-to-next-page flag and closes this screen; used after reminders are saved
   * and when any reply dialog is dismissed.
   */
  public void returnSelectPage()
  {
    this.share.setGotoNextPage(true);
    finish();
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // A result code of -1 from the list screen closes this screen too; 1002 is passed on to
    // onUserLeaveHint.
    if (resultCode == -1)
    {
      finish();
      return;
    }
    if (resultCode == 1002) {
      onUserLeaveHint();
    }
  }
  
  /**
   * Dispatches on the button tag: 2 clears the inputs, 1 validates and sends the query, other tags
   * do nothing.
   */
  public void allFunctionkButtonlistener(View v)
  {
    Button inputButton;
    switch (Integer.parseInt(v.getTag().toString()))
    {
    case 2: 
      // Only button texts are cleared and patientItem keeps its values; since submit checks the
      // texts, all three must be entered again before a query is sent.
      for (int i = 0; i < 3; i++)
      {
        inputButton = (Button)this.base.findViewWithTag(String.valueOf(1001 + i));
        inputButton.setText("");
      }
      break;
    case 1: 
      Button buttonIdNo = (Button)this.base.findViewWithTag("1001");
      Button buttonBirthday = (Button)this.base.findViewWithTag("1002");
      Button buttonCheckCode = (Button)this.base.findViewWithTag("1003");
      
      String messageStr = "";
      // Checks run in this order and only the first failure is reported, so an empty ID with a
      // wrong code shows only the ID message.
      if (TextUtils.isEmpty(buttonIdNo.getText().toString())) {
        messageStr = "請輸入身分證字號";
      } else if (TextUtils.isEmpty(buttonBirthday.getText().toString())) {
        messageStr = "請選擇生日";
      } else if (TextUtils.isEmpty(buttonCheckCode.getText().toString())) {
        messageStr = "請輸入驗證碼";
      } else if (!buttonCheckCode.getText().toString().equals(this.checkCodeStr)) {
        messageStr = "驗證碼不正確";
      }
      
      if (messageStr.length() > 0)
      {
        CommonFunction.showAlertDialog(this.context, "驗證錯誤", messageStr);
        return;
      }
      
      // The cover stays until the query callback hides it, on success and failure alike.
      showCover("查詢掛號", "查詢掛號進行中，請稍候");
      
      // The query is built from patientItem, not from the button texts, which only gate
      // submission.
      GetRegQuery.bookingReader(this.patientItem, this.share.getMemoList.getMemoItem(), new GetRegQuery.Callback() {
            @Override
            public void getRegQueryDidFinish(boolean success, String replyMessage, ArrayList<RegQueryItem> regQueryList) {
                hideCover();
                if (success) {

                    // A success with an empty reply means results are available; a non-empty reply
                    // or a failure is shown in a dialog that leads back to the selection page.
                    if (replyMessage.length() == 0) {
                        if (isFromRemind) {

                            // Each result becomes a reminder for the currently selected zone; the
                            // screen then closes without showing the list.
                            ArrayList<RemindItem> allRemindList = new ArrayList<RemindItem>();
                            for (RegQueryItem regQueryItem: regQueryList) {
                                allRemindList.add(new RemindItem(ApplicationShare.getCommonList().getSelectZone(), regQueryItem));
                            }
                            share.remindHelper.addRemindData(allRemindList);
                            returnSelectPage();

                            return;
                        }

                        // Results and patient data go to the list screen as JSON strings under
                        // these two keys; request code 0, and a -1 result later closes this
                        // screen.
                        Gson gson = new Gson();
                        Intent newIntent = new Intent();
                        newIntent.setClass(context, OnLineBookingList.class);
                        newIntent.putExtra("Patient Data", gson.toJson(patientItem));
                        newIntent.putExtra("Reg Query Data", gson.toJson(regQueryList));
                        share.setGotoNextPage(true);
                        startActivityForResult(newIntent, 0);

                    } else {
                        showBookingReaderReply(replyMessage);
                    }
                } else {
                    showBookingReaderReply(replyMessage);
                }
            }
        });
      break;
    default: 
      
      break;
    }
  }
  
  public void inputDataDialog(final View v)
  {
    switch (Integer.parseInt(v.getTag().toString()))
    {
    case 1001: 
      // Allows at most 10 characters and uppercases the entry before validation, so a lowercase
      // first letter is accepted; invalid input leaves both the button and patientItem unchanged.
      InputHelper.getInstance().inputText(context, (Button) v, "請輸入身分證字號", 10, new InputHelper.Callback() {
			@Override
			public void inputCompletion(Button inputButton, String inputContent) {
				String idNo = inputContent.toUpperCase();
                if (CommonFunction.isValidIDorRCNumber(idNo)) {
                    inputButton.setText(idNo);
                    patientItem.setIdNumber(idNo);
                } else {
                    CommonFunction.showAlertDialog(context, "", "輸入的身分證字號格式不正確");
                }
			}
		});
      break;
    case 1002: 
      // The button and patientItem are updated together in the callback, so the shown birthday
      // always matches what is sent.
      InputHelper.getBirthdayTW(context, (Button) v, new InputHelper.BirthdayTWCallback() {
			@Override
			public void inputCompletion(String result, String display, String twDate, String twDisplay) {
				((Button)v).setText(twDisplay);
				// The ROC date, such as 0750305, goes into setBirthday, while the ROC display string
				// goes into setBirthdayCH.
				patientItem.setBirthday(twDate);
				patientItem.setBirthdayCH(twDisplay);
			}
		});
      break;
    case 1003: 
      // Reads back the image currently shown, so the dialog displays the same code the user must
      // match.
      ImageView checkCodeImg = (ImageView)findViewById(R.id.checkCodeImg);
      BitmapDrawable bitmapDrawable = (BitmapDrawable)checkCodeImg.getDrawable();
      Bitmap imageBitmap = bitmapDrawable.getBitmap();
    
      // No callback is passed, so nothing here touches patientItem; the code only matters as the
      // button text that submit compares.
      InputHelper.getInstance().inputCheckCodeDialog(context, (Button) v, "請輸入下方驗證碼", 2, imageBitmap, null);
      break;
    default: 
      
      break;
    }
  }

    /**
     * Posts to the UI thread because it is called from the query callback; the single button
     * returns to the selection page.
     */
    private void showBookingReaderReply(final String reply) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                ad.setTitle("查詢掛號回覆");
                ad.setMessage(reply);
                ad.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnSelectPage();
                    }
                });
                ad.show();
            }
        });
    }

    /**
     * On OK, a saved password leads to askForPassword; without one, a single user is filled
     * directly and several users open a picker. Cancel leaves the fields empty.
     */
    private void askUserName()
  {
    AlertDialog.Builder ad = new AlertDialog.Builder(this);
    ad.setTitle("訊息提示");
    ad.setMessage("請問是否以預設身份查詢掛號?");
    
    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface arg0, int arg1)
      {
        if (OnLineBookingReaderDataInput.this.password.length() > 0) {
          OnLineBookingReaderDataInput.this.askForPassword();
        } else if (OnLineBookingReaderDataInput.this.allUserList.size() == 1) {
          OnLineBookingReaderDataInput.this.newUserInfo = ((UserItem)OnLineBookingReaderDataInput.this.allUserList.get(0));
          OnLineBookingReaderDataInput.this.initUserInfo();
        } else {
          OnLineBookingReaderDataInput.this.selectUserInfo();
        }
      }
    };
    ad.setPositiveButton("確定", okClick);
    ad.setNegativeButton("取消", null);
    
    ad.show();
  }
  
  /**
   * The entry is uppercased before comparing, so typing abc matches a saved ABC; a mismatch closes
   * quietly with no message and no prefill.
   */
  public void askForPassword()
  {
    InputHelper.getInstance().inputText(context, null, "請輸入預設密碼", 12, new InputHelper.Callback() {
        @Override
        public void inputCompletion(Button inputButton, String inputContent) {
            if (inputContent.toUpperCase().equals(password)) {
                if (allUserList.size() == 1) {
                    newUserInfo = ((UserItem) allUserList.get(0));
                    initUserInfo();
                } else {
                    selectUserInfo();
                }
            }
        }
    });
  }
  
  /**
   * One option per saved user in list order, masked ID then masked birthday separated by a space,
   * so the chosen index maps straight into allUserList.
   */
  private void selectUserInfo()
  {
    String[] optionStringArray = new String[this.allUserList.size()];
    for (int i = 0; i < this.allUserList.size(); i++)
    {
      UserItem nowUserItem = (UserItem)this.allUserList.get(i);
      String inputStr = nowUserItem.toHideUserIDString();
      inputStr = inputStr + " " + nowUserItem.toHideBirthdayString();
      optionStringArray[i] = inputStr;
    }
    CommonList.showItemsDialog(this.context, "請選擇預設使用者資訊", optionStringArray, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface arg0, int arg1)
      {
        // An index equal to the user count is treated as no choice and returns without changes.
        if (arg1 == OnLineBookingReaderDataInput.this.allUserList.size()) {
          return;
        }
        OnLineBookingReaderDataInput.this.newUserInfo = ((UserItem)OnLineBookingReaderDataInput.this.allUserList.get(arg1));
        OnLineBookingReaderDataInput.this.initUserInfo();
      }
    });
  }
  
  /**
   * Replaces patientItem from the saved user and shows its ID and ROC birthday, so those two
   * submit checks pass; the check code must still be entered.
   */
  private void initUserInfo()
  {
    patientItem = new PatientItem(newUserInfo);
    ((Button)findViewById(R.id.idNO)).setText(newUserInfo.getIdNumber());
    ((Button)findViewById(R.id.birthday)).setText(newUserInfo.getBirthdayCH());
  }
  
  /**
   * Scales x and y separately so the output is exactly the target size and aspect is not kept; a
   * 100x40 source aimed at 200x60 gets factors 2.0 and 1.5. Filtering is off.
   */
  public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
  {
    int width = bm.getWidth();
    int height = bm.getHeight();
    
    float scaleWidth = (float) newWidth / width;
    float scaleHeight = (float) newHeight / height;
    
    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);
    
    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    return resizedBitmap;
  }
}
