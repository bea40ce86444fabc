/*
 * Dialog that lets the user pick one entry from a string list and type a phone number, and returns
 * both only when the number is at least seven characters long. selectIndex holds the chosen row.
 * Taps on a list row, its text or its highlighted button all update selectIndex and call
 * notifyDataSetChanged, so the adapter redraws which row is marked. OK passes selectIndex and the
 * typed text to OnItemSetListener and dismisses; a shorter entry keeps the dialog open and moves
 * focus to the field.
 */
package com.dradetor.mobile.library.common;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;

public class FMSelectItemPickerDialog extends Dialog implements View.OnClickListener{
	private ListView itemPicker;
	private EditText telePhone;
	private final String[] valueList;
	private int selectIndex;
	private final OnItemSetListener callback;
	private MyCustomAdapter customAdapter;
	
	public FMSelectItemPickerDialog(Context context,OnItemSetListener callBack,String titleStr, String[] value){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fm_select_item_picker_dialog);
		this.callback = callBack;
		this.valueList = value;
		// The selection starts on row 0, so pressing OK without tapping a row reports index 0.
		this.selectIndex = 0;
		// The list is looked up with an id from com.dradetor.mobile.utils.R, not the app's own R.
		itemPicker = (ListView)findViewById(com.dradetor.mobile.utils.R.id.pickerArea);
		itemPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				selectIndex = position;
				customAdapter.notifyDataSetChanged();
			}
		});
		telePhone = (EditText) this.findViewById(R.id.telphone);
		telePhone.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The key-down of Enter is consumed, so it has no effect in the phone field.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					return true;
				}
				return false;
			}
		});
		TextView headView = (TextView)findViewById(R.id.titleTextview); 
		headView.setText(titleStr);
		setListener();
		customAdapter = new MyCustomAdapter(context,
				R.layout.newsitem, valueList);
		itemPicker.setAdapter(customAdapter); 
	}
	
	private void setListener(){
		ImageButton cancelIB = (ImageButton)findViewById(R.id.cancelIB);
		ImageButton okIB = (ImageButton)findViewById(R.id.okIB);
		cancelIB.setOnClickListener(this);
		okIB.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.okIB) {
			// With a null callback, OK does nothing at all, not even dismiss.
			if (callback != null) {
				// Only the character count is checked. Six characters return focus to the field,
				// while seven reach the callback.
				if (telePhone.getText().toString().length() >= 7){
					callback.onValueSet(this,selectIndex,telePhone.getText().toString());
					dismiss();
				} else {
					telePhone.requestFocus();
				}
			}
		} else if (id == R.id.cancelIB) {
			dismiss();
		}
	}
	
	public interface OnItemSetListener {
		public void onValueSet(FMSelectItemPickerDialog view,int theIndex,String thePhone);
    }
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh and convertView is ignored. The row text comes from
			// valueList by position.
			View row = getLayoutInflater().inflate(R.layout.sub_menu_item01,
					parent, false);
			TextView texView = (TextView) row.findViewById(R.id.btmText);
			texView.setText(valueList[position]);
			// The position is stored as a string tag and parsed back into selectIndex on click.
			texView.setTag(String.valueOf(position));
			texView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectIndex = Integer.parseInt(v.getTag().toString());
					customAdapter.notifyDataSetChanged();
				}
			});
			// Only the selected row's button is marked selected and given a click listener.
			if (position == selectIndex) {
				ImageButton btn = (ImageButton) row.findViewById(R.id.btm);
				btn.setTag(String.valueOf(position));
				btn.setSelected(true);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectIndex = Integer.parseInt(v.getTag().toString());
						customAdapter.notifyDataSetChanged();
					}
				});
			}
			return row;
		}
	}
}
