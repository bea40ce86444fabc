/*
 * Runs the login and account-creation screen for the ThreeHyper feature. It holds two panels, and
 * only one is shown at a time. Buttons act as the form fields, and each opens an input dialog that
 * checks the entry before it is written back to the button. Every request goes through the
 * ThreeHypersHelper kept on the ApplicationShare. Replies come back through the callback methods:
 * a JSON array whose entries are told apart by their "fu" value. A successful login saves the user
 * info and its targets, then opens DailyList; a saved telephone number triggers a login as soon as
 * the screen is created.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.ThreeHypersHelper;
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

/**
 * Activity that acts as the helper's callback receiver: requests go out through
 * share.threeHypersHelper and their results arrive in getMessageFromSubClass and
 * getMessageFromSubClassByBundle.
 */
public class ThreeHyperLogin extends CommonFunctionCallBackActivity implements GetInternetDataCallBack{

	private final static String TAG = "ThreeHyperLogin";
	
	/**
	 * Index 0 is the login panel and index 1 the create-account panel; switchView and
	 * returnSelectPage always set one to VISIBLE and the other to INVISIBLE.
	 */
	private RelativeLayout[] subViews;
	
	private final Context context = this;
	/**
	 * Holds the sex chosen in getSex, starting with the first of its three options, and is sent as
	 * "sex" when an account is created.
	 */
	private String sexType;
	/**
	 * Holds year, month as 1 to 12 and day; it seeds the date picker and is sent as
	 * "year/month/day".
	 */
	private int[] birthday;
	
	/**
	 * Tells afterGetLogin whether the pending login used saved credentials, which keep their
	 * stored info and only refresh targets, or the form, which builds and saves a new user info.
	 */
	private boolean isAutoLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.three_hyper_login);
		ApplicationShare.getCommonList().setupTheme(this);
		
		// The share field is inherited; it must be set here before any helper use below.
		share = (ApplicationShare)this.getApplication();
		share.setGotoNextPage(false);
		
		subViews = new RelativeLayout[2];
		subViews[0] = (RelativeLayout)findViewById(R.id.threeHyper_login);
		subViews[1] = (RelativeLayout)findViewById(R.id.threeHyper_createNewAccount);
		
		ImageButton retButton = (ImageButton)findViewById(R.id.ret);
		retButton.setOnClickListener(returnToLastPage);
		
		// The helper is created only once and kept on the application object, so later screens
		// reuse the same instance and its user info.
		if( share.threeHypersHelper == null )
			share.threeHypersHelper = new ThreeHypersHelper(context);
		
		// The helper is pointed at this activity before any request goes out.
		share.threeHypersHelper.changParentFunction(context);
		// Loads the stored user info; its telephone decides below whether an auto-login starts.
		share.threeHypersHelper.setNowUserInfo( share.threeHypersHelper.reloadThreeUserInfo() );
		
		birthday = new int[3];
		birthday[0] = 0;
		birthday[1] = 0;
		birthday[2] = 0;
		sexType = "男";
		
		Calendar aCalendar = Calendar.getInstance();
		// The default birthday is 40 years before today. Calendar.MONTH counts from 0, so 1 is
		// added: on March 5 the field reads 2 and the button shows "Y/3/5".
		birthday[0] = aCalendar.get(Calendar.YEAR) - 40;
		birthday[1] = aCalendar.get(Calendar.MONTH)+1;
		birthday[2] = aCalendar.get(Calendar.DAY_OF_MONTH);
		
		((Button)findViewById(R.id.createNew_birthday)).setText(birthday[0]+"/"+birthday[1]+"/"+birthday[2]);
		((Button)findViewById(R.id.createNew_sex)).setText(sexType);
		
        // The flag is set after the request is sent, and the reply handler reads it to pick the
        // branch in afterGetLogin.
        if( share.threeHypersHelper.getNowUserInfo().getTelephone() != null ){
            autoLogin( share.threeHypersHelper.getNowUserInfo().getTelephone() , share.threeHypersHelper.getNowUserInfo().getPassword());
            isAutoLogin = true;
            
        }
	}
	
	/**
	 * Only the switchFromLoginToCreateNew view opens the create panel; any other view, such as
	 * threeHyper_login passed in after account creation, shows the login panel.
	 */
	public void switchView(View aView){
		if( aView.getId() == R.id.switchFromLoginToCreateNew ){

			subViews[1].setVisibility(View.VISIBLE);
			subViews[0].setVisibility(View.INVISIBLE);
		}
		else {
			
			subViews[0].setVisibility(View.VISIBLE);
			subViews[1].setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The phone number is checked before the password, so only the first empty field is reported.
	 * Clearing isAutoLogin makes a successful reply save these entered credentials.
	 */
	public void login(View aView){
		Button id = (Button)findViewById(R.id.idNO);
		Button pwd = (Button)findViewById(R.id.pwd);
				
		if( TextUtils.isEmpty( id.getText() ) )
			CommonFunction.showAlertDialog(context, "", "行動電話不可以空白");

		else if( TextUtils.isEmpty( pwd.getText() ) )
			CommonFunction.showAlertDialog(context, "", "密碼不可以空白");

		else {
			isAutoLogin = false;
			autoLogin(id.getText().toString(),pwd.getText().toString());
		}
	}
	
	/**
	 * DatePickerDialog counts months from 0, so the stored month is lowered by 1 going in and
	 * raised by 1 coming out. The max date of now blocks picking a future day.
	 */
	public void getBirthday(final View v){
		DatePickerDialog aDatePickerDialog = new DatePickerDialog(v.getContext(), new OnDateSetListener(){

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				
				birthday[0] = year;
				birthday[1] = monthOfYear+1;
				birthday[2] = dayOfMonth;
				
				String dateStr = year+"/"+(monthOfYear + 1) +"/"+dayOfMonth;
				
				((Button)v).setText(dateStr);
				
			}			
		},birthday[0],birthday[1]-1,birthday[2]);
		
		aDatePickerDialog.getDatePicker().setMaxDate((new Date()).getTime());
		aDatePickerDialog.show();
	}
	
	/**
	 * The chosen item text is stored as-is in sexType and shown on the button that was tapped.
	 */
	public void getSex(final View v){
		final String[] items = new String[]{"男","女","無"};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("請選擇性別");
	    builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int position) {
		
				sexType = items[position];
				((Button)v).setText(sexType);
			}
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Only the phone number is needed; the cover stays up until the "getPassword" reply arrives.
	 */
	public void forgetPassword(View aView){
		Button id = (Button)findViewById(R.id.idNO);
		
		if( TextUtils.isEmpty( id.getText() ) )
			CommonFunction.showAlertDialog(context, "", "行動電話不可以空白");
		else {
			showCover("", "取得密碼進行中，請稍候");
			share.threeHypersHelper.getPassword(id.getText().toString());
		}			
	}
	
	/**
	 * Checks run in order (name, mail, phone, both passwords, then that the passwords match), and
	 * only the first failure is shown. The phone number is sent as "no", the account id used later
	 * when logging in.
	 */
	public void createNewAccount(View aView){
		
		Button name = (Button)findViewById(R.id.createNew_name);
		Button mail = (Button)findViewById(R.id.createNew_mail);
		Button tel = (Button)findViewById(R.id.createNew_tel);
		Button pwd1 = (Button)findViewById(R.id.createNew_pw1);
		Button pwd2 = (Button)findViewById(R.id.createNew_pw2);
		
		if( TextUtils.isEmpty( name.getText() ) )
			CommonFunction.showAlertDialog(context, "", "姓名為必填欄位，請檢查後再試一次。");
		else if( TextUtils.isEmpty( mail.getText() ) )
			CommonFunction.showAlertDialog(context, "", "Mail為必填欄位，請檢查後再試一次。");
		else if( TextUtils.isEmpty( tel.getText() ) )
			CommonFunction.showAlertDialog(context, "", "電話號碼為必填欄位，請檢查後再試一次。");
		else if( TextUtils.isEmpty( pwd1.getText() ) || TextUtils.isEmpty( pwd2.getText() ) )
			CommonFunction.showAlertDialog(context, "", "密碼為必填欄位，請檢查後再試一次。");
		else if( !pwd1.getText().equals( pwd2.getText() ))
			CommonFunction.showAlertDialog(context, "", "兩次密碼輸入不相符，請檢查後再試一次。");
		else {
			showCover("", "帳號建立進行中，請稍候");
			
			try {
				JSONObject aUserInfo = new JSONObject();
				aUserInfo.put("no", tel.getText());
				aUserInfo.put("name", name.getText());
				aUserInfo.put("birthday", birthday[0]+"/"+birthday[1]+"/"+birthday[2]);
				aUserInfo.put("sex", sexType);
				aUserInfo.put("mail", mail.getText());
				aUserInfo.put("pwd", pwd1.getText());
				
				share.threeHypersHelper.createNew(aUserInfo);
				
			} catch (JSONException e) {
				CommonFunction.showAlertDialog(context, "", "系統錯誤，錯誤訊息:"+e.getMessage());
			}
		}
	}
	
	/**
	 * Used both for auto-login and manual login; the cover it shows is hidden in the callback
	 * methods.
	 */
	private void autoLogin(String userID,String psw){
		showCover("", "登入程序進行中，請稍候");
		share.threeHypersHelper.login(userID, psw);
	}
	
	/**
	 * While the login panel is showing, back closes the activity; while the create panel is
	 * showing, it goes back to the login panel instead.
	 */
	private void returnSelectPage(){
		if(subViews[1].getVisibility() == View.INVISIBLE )
			finish();
		
		else {
			subViews[0].setVisibility(View.VISIBLE);
			subViews[1].setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shared by every field button: it sets a title and length limit by view id, prefilled with
	 * the button's current text. Limits are 10 for name and phone, 30 for mail and 6 for
	 * passwords. An id not listed still opens the dialog with no title or filter.
	 */
	public void inputDataDialog(View aView)
	{
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);

		TextView titleText = (TextView) promptsView.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
		final DigitsKeyListener dkl = new DigitsKeyListener(false,true);		
		final View v = aView;
		
		int viewId = v.getId();
		if( viewId == R.id.createNew_name ){
				
				titleText.setText("請輸入姓名");
				((EditText) userInput).setFilters(new InputFilter[] { 
			    new InputFilter.LengthFilter(10)});
			    userInput.setText(((Button)aView).getText());				
		}
		else if( viewId == R.id.createNew_mail ){
				
				titleText.setText("請輸入郵件位置，請注意，本郵件位置將成為您取回密碼唯一的管道，請謹慎輸入");
				userInput.setText(((Button)aView).getText());
			    ((EditText) userInput).setFilters(new InputFilter[] { 
			    new InputFilter.LengthFilter(30)});
		}
		else if( viewId == R.id.createNew_tel ){

				((EditText) userInput).setRawInputType(Configuration.KEYBOARD_12KEY);
				((EditText) userInput).setInputType(InputType.TYPE_CLASS_PHONE); //Only allow phone number  
			
				titleText.setText("請輸入行動電話，請注意，行動電話將成為您登入時的帳號");
				titleText.setKeyListener(dkl);
				userInput.setText(((Button)aView).getText());
			    ((EditText) userInput).setFilters(new InputFilter[] { 
			    new InputFilter.LengthFilter(10)});
		}
		else if( viewId == R.id.createNew_pw1 ){
				
				titleText.setText("請輸入密碼");
				userInput.setText(((Button)aView).getText());
			    ((EditText) userInput).setFilters(new InputFilter[] { 
			    new InputFilter.LengthFilter(6)});
		}
		else if( viewId == R.id.createNew_pw2 ){
				
				titleText.setText("請再次輸入密碼");
				userInput.setText(((Button)aView).getText());
			    ((EditText) userInput).setFilters(new InputFilter[] { 
			    new InputFilter.LengthFilter(6)});
		}
		else if( viewId == R.id.idNO ){
			
				titleText.setText("請輸入電話");
				userInput.setText(((Button)aView).getText());
				((EditText) userInput).setInputType(InputType.TYPE_CLASS_PHONE); //Only allow phone number  
				((EditText) userInput).setRawInputType(Configuration.KEYBOARD_12KEY);
				titleText.setKeyListener(dkl);
				((EditText) userInput).setFilters(new InputFilter[] { 
					new InputFilter.LengthFilter(10)});
		}
		else if( viewId == R.id.pwd ){
					
				titleText.setText("請輸入密碼");
				userInput.setText(((Button)aView).getText());
			    ((EditText) userInput).setFilters(new InputFilter[] { 
			    new InputFilter.LengthFilter(6)});
		}

		// set dialog message
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("確定",new DialogInterface.OnClickListener() {
		    // Runs only on the confirm button; the button text changes only if every check for
		    // that field passes, otherwise the old value stays.
		    public void onClick(DialogInterface dialog,int id) {
				boolean setTextOK = true;
				
				if( ((Button)v).getId() == R.id.createNew_mail){
					
					if( !CommonFunction.isValidEmail(userInput.getText().toString())){
						setTextOK = false;
						CommonFunction.showAlertDialog(context, "", "郵件格式有誤，請再次檢查");
					}
					
					// Shrinks the mail button font by length even when the format check failed: 25
					// characters gives size 14, and 15 characters gives 16.
					if( userInput.getText().length() > 30 ){
						((Button)v).setTextSize(12);
					}
					else if( userInput.getText().length() > 20 ){
						((Button)v).setTextSize(14);
					}
					else if( userInput.getText().length() > 10 ){
						((Button)v).setTextSize(16);
					}
				}
				
				if( ((Button)v).getId() == R.id.createNew_tel || 
						((Button)v).getId() == R.id.idNO){
					
					// Empty input is rejected too, so a phone field can never be cleared through
					// this dialog.
					if( TextUtils.isEmpty(userInput.getText()) || !TextUtils.isDigitsOnly(userInput.getText())){
						setTextOK = false;
						CommonFunction.showAlertDialog(context, "", "電話格式有誤，不可輸入非數字，請再次檢查");
					}
				}
				
				if( setTextOK)
					((Button)v).setText(userInput.getText().toString());
		    };
			})
			.setNegativeButton("",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
			}});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	/**
	 * Back-button listener; it delegates to returnSelectPage so the panel state decides whether to
	 * close.
	 */
	private final OnClickListener returnToLastPage = new OnClickListener() {
			@Override
			public void onClick(View view) {
				returnSelectPage();
			}
	};

	/**
	 * A source of 0 means the request failed and shows a network alert on the UI thread; any other
	 * value only hides the cover.
	 */
	@Override
	public void getMessageFromSubClass(int source) {

		hideCover();
		
		if( source == 0 )
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    CommonFunction.showAlertDialog(context, "傳輸錯誤", "目前無法完成讀取程序，可能是網路問題，請檢查網路設定或是稍候再試。");
                }
            });
        }
	}

	@Override
	public void getMessageFromSubClassByBundle(Bundle reMessage) {	}
	
	/**
	 * Each array entry is sent on by its "fu" value, and unknown values are ignored. A
	 * JSONException stops the loop, so later entries go unhandled and only a stack trace is
	 * printed.
	 */
	@Override
	public void getMessageFromSubClassByBundle(JSONArray reMessage) {

		hideCover();
		
		JSONObject aMessage;
		
		try {
			for( int index = 0 ; index < reMessage.length() ; ++index ){
	
				aMessage = reMessage.getJSONObject(index);
				
				switch (aMessage.getString("fu")){	
				
					case "login":
						
						afterGetLogin(aMessage);	
						break;
						
					case "getPassword":
						
						// Status 0 means the password mail was sent; any other status shows a
						// single combined failure message.
						if( aMessage.getInt("status") == 0)
							CommonFunction.showAlertDialog(context, "", "已經成功將您的密碼郵寄到您當初登記的信箱中，請檢查。若是一直沒有收到郵件，也請檢查看看是否會在垃圾郵件中，謝謝。");
						else 
							CommonFunction.showAlertDialog(context, "", "目前無法發密碼郵件，可能是網路問題或是在申請帳號時沒有填寫正確郵件，請稍候再試。");
						
						break;
						
					case "createNew":
						
						// Status 0 (created) and 1 (already exists) both switch back to the login
						// panel; any other status leaves the create panel open.
						if( aMessage.getInt("status") == 0  ){
							CommonFunction.showAlertDialog(context, "", "帳號已經建立完成，請直接登入，謝謝。");
							switchView(findViewById(R.id.threeHyper_login));
						}	
						else if( aMessage.getInt("status") == 1 ){
							CommonFunction.showAlertDialog(context, "", "帳號已存在，請直接登入，若是忘記之前登記的密碼，請使用\"忘記密碼\"，系統會將您之前使用的密碼傳送到您之前登記的信箱中。");
							switchView(findViewById(R.id.threeHyper_login));
						}	
						else 
							CommonFunction.showAlertDialog(context, "", "發生不明錯誤，請重新再試，謝謝。");
						
						break;							
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Status 0 saves the user info and opens DailyList, finishing this screen. Status 1 means a
	 * wrong password and any other value a system error; both clear isAutoLogin and stay on this
	 * screen.
	 */
	public void afterGetLogin(JSONObject aMessage) throws JSONException{
		
		JSONArray allTargets;
		
		switch(aMessage.getInt("status")){
		
		case 0:	
			
			// isAutoLogin is true only when onCreate found a saved telephone. A manual login
			// from the form clears the flag, so it always saves the entered credentials.
			if( !isAutoLogin ){
				
				Button id = (Button)findViewById(R.id.idNO);
				Button pwd = (Button)findViewById(R.id.pwd);
				
				// Credentials come from the form buttons, not the reply; only the target list
				// comes from the server's "targetList".
				ThreeHyperUserInfo nowUserInfo = new ThreeHyperUserInfo();
				nowUserInfo.setTelephone(id.getText().toString());
				nowUserInfo.setPassword(pwd.getText().toString());
				nowUserInfo.setTargets(new ArrayList<TargetInfo>()); 
				
				allTargets = aMessage.getJSONArray("targetList");
				TargetInfo aTargetInfo;
				
				for( int index = 0 ; index < allTargets.length() ; ++index ){
					aTargetInfo = new TargetInfo(allTargets.getJSONObject(index));
					nowUserInfo.getTargets().add(aTargetInfo);
					
				}	
				
				share.threeHypersHelper.setNowUserInfo(nowUserInfo);
				share.threeHypersHelper.writeUserInfo(nowUserInfo);
				
			}
			else {
			
				// On auto-login the targets in this response replace the list reloaded in
				// onCreate, so each start stores the server's current targets once.
				allTargets = aMessage.getJSONArray("targetList");
				
				TargetInfo aTargetInfo;
				share.threeHypersHelper.getNowUserInfo().setTargets(new ArrayList<TargetInfo>());
				
				for( int index = 0 ; index < allTargets.length() ; ++index ){	
					aTargetInfo = new TargetInfo(allTargets.getJSONObject(index));
					share.threeHypersHelper.getNowUserInfo().getTargets().add(aTargetInfo);
				}
				
				// Passes back the same object it changed in place, then writes it so the refreshed
				// targets are stored.
				share.threeHypersHelper.setNowUserInfo(share.threeHypersHelper.getNowUserInfo());
				share.threeHypersHelper.writeUserInfo(share.threeHypersHelper.getNowUserInfo());
			}


			// The cover is hidden before DailyList starts, and finish() removes this screen from
			// the back stack.
			hideCover();
			
			Intent intent = new Intent();
			intent.setClass(ThreeHyperLogin.this, DailyList.class);
			startActivity(intent);
			finish();
			
			break;
			
		case 1:
			
			CommonFunction.showAlertDialog(context, "", "所輸入的帳號與密碼不相符，請檢查後重新輸入，造成不便還請見諒。謝謝");
			isAutoLogin = false;
			
			break;
			
		default:
			
			isAutoLogin = false;
			CommonFunction.showAlertDialog(context, "", "系統異常，請稍後重新輸入，造成不便還請見諒。謝謝");
			break;
		}
	}
	
	
}
