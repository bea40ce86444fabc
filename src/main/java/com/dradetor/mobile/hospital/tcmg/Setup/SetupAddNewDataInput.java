/*
 * Collects one new preset user, an ID number and a birthday, through two buttons tagged 1001 and
 * 1002. Their input callbacks fill a `UserItem` step by step. On save, the button texts are
 * checked, the item is appended to `share.setupItem` unless `isUserExist` finds it, and the
 * activity finishes with result code 1 for `Setup` to refresh its list.
 */
package com.dradetor.mobile.hospital.tcmg.Setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.InputHelper;
import com.dradetor.mobile.library.data.UserItem;

public class SetupAddNewDataInput extends CommonFunctionCallBackActivity {
	private RelativeLayout base;
	/**
	 * Filled piecewise by the input callbacks in `inputDataDialog`; it is the object stored on
	 * save.
	 */
	private UserItem saveUserItem;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_addnew);
        ApplicationShare.getCommonList().setupTheme(SetupAddNewDataInput.this);
        saveUserItem = new UserItem();
        base = (RelativeLayout) findViewById(R.id.base);
    }

	public void allFunctionkButtonlistener(View v) {
		int isTag = Integer.parseInt(v.getTag().toString());
		switch ( isTag ) {
		// 儲存
		case 1 :
			// Validation reads the button texts; the ID button only gets text once a valid ID was
			// entered.
			Button btn1001 = (Button) base.findViewWithTag("1001");
			Button btn1002 = (Button) base.findViewWithTag("1002");
			String errorMsg = "";
			// check input value
			if ( btn1001.getText().toString().length() == 0 )
			    errorMsg = "請輸入身分證字號";
			else
			if (btn1002.getText().toString().length() == 0)
			    errorMsg = "請選擇生日";

			if ( errorMsg.length() > 0 ) {
				CommonFunction.showAlertDialog(context, "驗證錯誤", errorMsg);
				break;
			}
			addNewUser();
			break;
		// 清除輸入內容
		case 2 :
			// Tags 1001 and 1002 are cleared; only the button texts are reset, not `saveUserItem`.
			for ( int i = 0 ; i < 2 ; i++ ) {
				Button tmpBtn = (Button)base.findViewWithTag(String.valueOf(1001 + i));
				tmpBtn.setText("");
			}
			break;
		}
	}

	private void addNewUser() {
		// A user already present is not added again, but result 1 is still returned and the page
		// closes.
		if ( !share.setupItem.isUserExist(saveUserItem)) {
			share.setupItem.getUserItems().add(saveUserItem);
			share.setupItem.save();
		}
		setResult(1);
		finish();
	}
	
	public void inputDataDialog(View v) {
		switch ( Integer.parseInt(v.getTag().toString()) ) {
		case 1002 :
			// The birthday picker's display form becomes the button text, and both the display
			// form and the date form are stored on the item.
			InputHelper.getBirthdayTW(context, (Button)v, new InputHelper.BirthdayTWCallback() {
				@Override
				public void inputCompletion(String result, String display, String twDate, String twDisplay) {
					((Button)v).setText(twDisplay);
					saveUserItem.setBirthdayCH(twDisplay);
					saveUserItem.setBirthday(twDate);
				}
			});
			break;
			
		case 1001 :
			// Input is capped at 10 characters and upper-cased before validation; invalid input
			// leaves both the button and the item unchanged.
			InputHelper.getInstance().inputText(this.context, (Button) v, "請輸入身分證字號", 10, new InputHelper.Callback() {
				@Override
				public void inputCompletion(Button button, String text) {
					String theID = text.toUpperCase();
					if ( CommonFunction.isValidIDorRCNumber(theID) ) {
						button.setText(theID);
						saveUserItem.setIdNumber(theID);
					}
					else {
						CommonFunction.showAlertDialog(context, "", "輸入的身分證字號格式不正確");
					}
				}
			});
			break;
		}
	}
}
