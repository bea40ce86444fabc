/*
 * Lets the user edit the saved setup: favourite clinic departments, preset users (ID number and
 * birthday) and an optional verification password, all kept in `share.setupItem`. Each list view
 * gets a new adapter over an empty array the size of the saved list, and `getView` reads the real
 * item by position. Every change saves `setupItem` first and then rebuilds the affected adapter.
 * New users are added by `SetupAddNewDataInput`, started for a result. Result code 1 from it
 * refreshes the user list. Leaving goes through `returnSelectPage`, which can report result 1001
 * back to the caller.
 */
package com.dradetor.mobile.hospital.tcmg.Setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.InputHelper;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.UserItem;

import java.util.Locale;

public class Setup extends CommonFunctionCallBackActivity{
	private ListView deptListView, userListView;
	private MyDeptListCustomAdapter userDeptListBaseAdapter;
	private MyUserListCustomAdapter userListBaseAdapter;
	private boolean isBackToRegister;
	private Button  passwordBtm;
	private String[] deptList;
	/**
	 * One listener shared by the `ret` image button; the action tag 1011 in
	 * `allFunctionkButtonlistener` leads to the same method.
	 */
	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
        ApplicationShare.getCommonList().setupTheme(Setup.this);
        // True only when the caller put 1001 under "Intent.Flag"; a missing extra yields -1 and so
        // false.
        isBackToRegister = (getIntent().getIntExtra("Intent.Flag", -1) == 1001) ? true : false;
        // INIT STD DEPT LIST
        deptListView = (ListView) findViewById(R.id.deptListView);
        // Tapping a department row only offers to delete it; rows cannot be edited.
        deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		askDeleteDeptItem(position);
        	}
        });
        // Allows listView scrolling inside a ScrollView
        deptListView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the parent is told not to intercept, so an enclosing scroll
                // container does not take the gesture from the list; up or cancel gives control
                // back. Returning false lets the ListView still handle scrolling and item clicks.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                return false;
            }
        });

        userListView = (ListView) findViewById(R.id.userListView);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		askDeleteUserItem(position);
        	}
        });
        // Same touch handling as the department list, so the user list can scroll inside the page.
        userListView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle ListView touch events.
                return false;
            }
        });

        passwordBtm = (Button) findViewById(R.id.passwordBtm);
        // A stored non-empty password is shown only as a mask; with none, the button keeps its
        // layout text.
        if ( share.setupItem.getUserPwd() != null && share.setupItem.getUserPwd().length() > 0 )
        	passwordBtm.setText("xxxx");
        
        // Control button
        ((ImageButton)findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        
        // Show Item
        showDeptItem();
        showUserItem();
        // `deptList` must be filled before `addDeptToList` can open its picker; the two show calls
        // do not depend on it.
        prepareDeptList();
    }

    /**
     * Builds the picker labels in the same order as `getDept`'s items, so the picker's `which`
     * index maps straight back to that list in `addDeptToList`. It runs once in `onCreate`, so
     * later changes to `getDept` are not reflected.
     */
    private void prepareDeptList() {
    	// Department names for the picker dialog
    	deptList = new String[share.getDept.getDivListInfoItems().size()];
    	for ( int i = 0 ; i < deptList.length ; i++ )
    		deptList[i] = share.getDept.getDivListInfoItems().get(i).getDivName();

    }
    
    /**
     * The three checks are independent. RESULT_OK (-1) marks the next page and closes this one,
     * 1002 calls `onUserLeaveHint`, and 1 (sent by `SetupAddNewDataInput` after a save) redraws
     * the user list.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ( resultCode == Activity.RESULT_OK ) {
			share.setGotoNextPage(true);
			finish();
		}
		if ( resultCode == 1002 ){
			onUserLeaveHint();
		}
		if ( resultCode == 1 ) {
			// User add
			showUserItem();
		}
	}
    
	/**
	 * Dispatches on the clicked view's tag parsed as an int; a non-numeric tag throws
	 * NumberFormatException. Any tag other than 1011 or 1012 only shows a toast.
	 */
	public void allFunctionkButtonlistener(View v) {
		int isTag = Integer.parseInt(v.getTag().toString());
		switch ( isTag ) {
		// Return to last Page
		case 1011 :
			returnSelectPage();
			break;
		case 1012 :
			askCleanItem();
			break;
		default :
			Toast.makeText(this, "not yet", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows a warning only when users are saved and the password is null. Choosing the neutral
	 * button leaves exactly as the else branch does, while the negative button just closes the
	 * dialog and stays here.
	 */
	private void returnSelectPage() {
		// Since there are user items and no password
		if ( share.setupItem.getUserPwd() == null && share.setupItem.getUserItems().size() > 0 ) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("離開？");
			dialog.setMessage("設定密碼將減少被盜用掛號資訊的可能，請記得再回來設定密碼！！");
			dialog.setNeutralButton("我不設定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reports 1001 only when opened with the 1001 flag and at least one department
					// is saved; otherwise no result is set and the activity's default result
					// stands.
					if ( isBackToRegister && share.setupItem.getDeptItems().size() > 0 ) {
						Intent intent = new Intent();
						intent.putExtra("Intent.Flag", 1001);
						setResult(1001, intent);
					}
					share.setGotoNextPage(true);
					finish();
				}});
			dialog.setNegativeButton("我要設定驗證密碼", null);
			dialog.show();
		}
		else {
			if ( isBackToRegister && share.setupItem.getDeptItems().size() > 0 ) {
				Intent intent = new Intent();
				intent.putExtra("Intent.Flag", 1001);
				setResult(1001, intent);
			}
			share.setGotoNextPage(true);
			finish();
		}
	}
	
	/**
	 * After confirmation, empties both lists, drops the password, saves, redraws both lists,
	 * clears the password button text and resets the saved zone selection to -1.
	 */
	private void askCleanItem() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("清除");
		dialog.setMessage("請問是否確定清除所有預設資訊?");
		dialog.setPositiveButton("確定清除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share.setupItem.getDeptItems().clear();
				share.setupItem.getUserItems().clear();
				share.setupItem.setUserPwd(null);
				share.setupItem.save();
				showDeptItem();
				showUserItem();
				passwordBtm.setText("");
				// Reset selected zone
				share.appPreferenceItem.setSelectZone(-1);
				share.appPreferenceItem.save();
			}
		});
		dialog.setNegativeButton("我按錯了", null);
		dialog.show();
	}

	/**
	 * `which` indexes both `deptList` and `getDept`'s items, which line up because
	 * `prepareDeptList` filled them in the same order. A department already saved for the current
	 * hospital ID, as judged by `isDeptExist`, is ignored without any message.
	 */
	public void addDeptToList(View v) {
		CommonList.showItemsDialog(context, "請選擇想要加入的門診名稱", deptList, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DivListInfoItem deptItem = share.getDept.getDivListInfoItems().get(which);
				String hospitalID = ApplicationShare.getCommonList().getHospitalID();
				String hospitalAlias = ApplicationShare.getCommonList().getHospitalAlias();
				if ( !share.setupItem.isDeptExist(deptItem, hospitalID) ) {
					// The picked item is stamped with the current hospital's ID and alias before
					// being stored, so saved rows can show which hospital they belong to.
					deptItem.setHospitalID(hospitalID);
					deptItem.setHospitalName(hospitalAlias);
					share.setupItem.getDeptItems().add(deptItem);
						share.setupItem.save();
					// Refresh list
					showDeptItem();
				}
			}
		});
	}
	
	/**
	 * Request code 0; only the result code matters in `onActivityResult`, where 1 triggers a
	 * refresh.
	 */
	public void addNewUser(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SetupAddNewDataInput.class);
		share.setGotoNextPage(true);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * The array holds only nulls and serves just to give the adapter its count;
	 * `MyDeptListCustomAdapter.getView` fetches the real item. A new adapter is built on every
	 * call, which is how the list is refreshed.
	 */
	private void showDeptItem() {
		String[] temp = new String[share.setupItem.getDeptItems().size()];
		userDeptListBaseAdapter = new MyDeptListCustomAdapter(Setup.this, R.layout.dataitem, temp);		
		deptListView.setAdapter(userDeptListBaseAdapter);
	}

	private void showUserItem() {
		String[] temp = new String[share.setupItem.getUserItems().size()];
		userListBaseAdapter = new MyUserListCustomAdapter(Setup.this, R.layout.dataitem, temp);		
		userListView.setAdapter(userListBaseAdapter);
	}

	/**
	 * Ignores `convertView` and inflates a fresh row each time, labelled as "department(hospital)"
	 * from the saved item at that position.
	 */
	public class MyDeptListCustomAdapter extends ArrayAdapter<String> {
		public MyDeptListCustomAdapter(Context context, int resource, String[] DeptObject) {
			super(context, resource, DeptObject);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View tmpView = getLayoutInflater().inflate(R.layout.dataitem, parent, false);
			TextView name = (TextView) tmpView.findViewById(R.id.text1);
			name.setText(java.lang.String.format(Locale.TAIWAN, "%s(%s)", 
				share.setupItem.getDeptItems().get(position).getDivName(),
				share.setupItem.getDeptItems().get(position).getHospitalName()));
			return tmpView;
		}
	}

	/**
	 * Rows show the masked ID and birthday from `toHideUserIDString` and `toHideBirthdayString`,
	 * never the raw values.
	 */
	public class MyUserListCustomAdapter extends ArrayAdapter<String> {
		public MyUserListCustomAdapter(Context context, int resource, String[] UserObject) {
			super(context, resource, UserObject);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			UserItem theItem = share.setupItem.getUserItems().get(position);
			View tmpView = inflater.inflate(R.layout.dataitem, parent, false);
			TextView name = (TextView) tmpView.findViewById(R.id.text1);
			name.setText(java.lang.String.format(Locale.TAIWAN, "%s %s", theItem.toHideUserIDString(), theItem.toHideBirthdayString()));

			return tmpView;
		}
	}
	
	/**
	 * The position is captured when the dialog opens and is removed by index on confirm; saving
	 * comes before the redraw so the stored list and the view agree.
	 */
	private void askDeleteDeptItem(final int position) {
		final DivListInfoItem item = share.setupItem.getDeptItems().get(position);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("刪除經常看診科別");
		dialog.setMessage(String.format(Locale.TAIWAN, "請問是否確定刪除 %s(%s)?", item.getDivName(), item.getHospitalName() ));
		dialog.setPositiveButton("確定刪除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share.setupItem.getDeptItems().remove(position);
				share.setupItem.save();
				showDeptItem();
			}
		});
		dialog.setNegativeButton("我按錯了", null);
		dialog.show();
	}
	
	/**
	 * Same flow as department deletion, applied to the saved users; the prompt shows only the
	 * masked ID.
	 */
	private void askDeleteUserItem(final int position) {
		final UserItem userItem = share.setupItem.getUserItems().get(position);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("刪除預設使用者");
		dialog.setMessage("請問是否確定刪除帳號為" + userItem.toHideUserIDString() + "的資訊?");
		dialog.setPositiveButton("確定刪除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share.setupItem.getUserItems().remove(position);
				share.setupItem.save();
				showUserItem();
			}
		});
		dialog.setNegativeButton("我按錯了", null);
		dialog.show();
	}
		
	/**
	 * With no password (null or empty), asks for a new one of up to 12 characters. Otherwise it
	 * asks for confirmation, then the current password, and only a match opens `changePwd`.
	 */
	public void  inputDataDialog(final View v) {
		if ( share.setupItem.getUserPwd() == null || share.setupItem.getUserPwd().length() < 1 ) {
			// Set Password
			InputHelper.getInstance().inputText(context, (Button)v, "請輸入驗證密碼", 12, new InputHelper.Callback() {
				@Override
				public void inputCompletion(Button button, String text) {
					if (!(text.length() < 1)) {
						button.setText("xxxx");
						// Save password
						share.setupItem.setUserPwd(text.toUpperCase());
						share.setupItem.save();
					}
					else {
						CommonFunction.showAlertDialog(context, "", "密碼至少要一個字，請重新輸入");
					}
				}
			});
		}
		else {
			new AlertDialog.Builder(context)
			.setTitle("")
			.setMessage("是否要修改密碼")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Replace password
					InputHelper.getInstance().inputText(context, (Button)v, "請輸入原密碼", 12, new InputHelper.Callback() {
						@Override
						public void inputCompletion(Button button, String text) {
							// The input is upper-cased before comparing, which matches the
							// upper-cased stored value.
							if (!text.toUpperCase().equals(share.setupItem.getUserPwd())) {
								CommonFunction.showAlertDialog(context, "", "輸入的密碼不正確");
							}
							else {
								changePwd();
							}
						}
					});
				}
			}).show();
		}
	}
	

	/**
	 * Opens a dialog with two fields, each limited to 12 characters by one shared length filter.
	 * The dialog cannot be cancelled by tapping outside, so the user must pick one of its buttons.
	 */
	private void changePwd() {
		LayoutInflater factory = LayoutInflater.from(this.context);
		final View myView = factory.inflate(R.layout.change_pwd_datainputdialog, null);
		final EditText pwdET = (EditText) myView.findViewById(R.id.pwdET);
		final EditText confirmPwdET = (EditText) myView.findViewById(R.id.confirmPwdET);

		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(12);
		pwdET.setFilters(filterArray);
		confirmPwdET.setFilters(filterArray);

		pwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Posting defers the keyboard request until the field is attached and focused, so
				// `showSoftInput` has a live view to target.
				pwdET.post(new Runnable() {
					public void run() {
						InputMethodManager keyboard = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.showSoftInput(pwdET, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
		pwdET.requestFocus();
		new AlertDialog.Builder(this.context)
		.setView(myView)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		})
		.setPositiveButton("確定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String pwd = pwdET.getText().toString();
				String confirmPwd = confirmPwdET.getText().toString();
				// Either field empty shows an alert and keeps the old password; both equal saves
				// the upper-cased value; unequal values show an alert and save nothing.
				if (pwd.length() == 0 || confirmPwd.length() == 0) {
					CommonFunction.showAlertDialog(context, "", "沒有輸入新密碼");
					return;
				}
				if (pwd.equals(confirmPwd)) {
					// 儲存新密碼
					share.setupItem.setUserPwd(pwd.toUpperCase());
					share.setupItem.save();
				}
				else {
					CommonFunction.showAlertDialog(context, "", "兩次輸入的新密碼不同");
					return;
				}
			}
		})
		.setCancelable(false)
		.show();
	}
}
