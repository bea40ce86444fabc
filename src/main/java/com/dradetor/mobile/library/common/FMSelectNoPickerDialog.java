/*
 * Dialog with two linked pickers, a clinic number and a reminder number, each ranging from 1 to
 * 999, that keeps the reminder number from going above the clinic number. Values arrive 1-based
 * and are held as picker indices 0 to 998. OK adds one to each and passes both to OnNoSetListener.
 */
package com.dradetor.mobile.library.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.dradetor.mobile.hospital.tcmg.R;

public class FMSelectNoPickerDialog extends Dialog implements View.OnClickListener{
	private NumberPicker mClinicNoPicker;
	private NumberPicker mRemindNoPicker;
	
	private OnNoSetListener callback;
	
	public FMSelectNoPickerDialog(Context context,OnNoSetListener callBack,int clinicNoValue, int remindNoValue){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fm_select_no_picker_dialog);
		this.callback = callBack;
		setListener();
		

		// Index i displays i+1, so index 998 displays 999.
		String[] NoValue = new String[999];
        for (int i = 0; i < NoValue.length; i++) {
        	NoValue[i] = String.valueOf(i + 1);
        }

		mClinicNoPicker = (NumberPicker)findViewById(R.id.clinicNoPicker);
		mClinicNoPicker.setMinValue(0);
		mClinicNoPicker.setMaxValue(998);
		mClinicNoPicker.setDisplayedValues(NoValue);
		// The incoming 1-based number becomes an index, e.g. 10 becomes 9.
		mClinicNoPicker.setValue(clinicNoValue - 1);
		mClinicNoPicker.setWrapSelectorWheel(false);
		mClinicNoPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// If the clinic number drops below the reminder, the reminder is pulled down to match. For
		// example, clinic 5 with reminder 8 sets the reminder to 5.
		mClinicNoPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				int clinicNo = mClinicNoPicker.getValue();
				int remindNo = mRemindNoPicker.getValue();
				if ( clinicNo < remindNo)
					mRemindNoPicker.setValue(clinicNo);
			}
		});
        
		mRemindNoPicker = (NumberPicker)findViewById(R.id.remindNoPicker);
		mRemindNoPicker.setMinValue(0);
		mRemindNoPicker.setMaxValue(998);
		mRemindNoPicker.setDisplayedValues(NoValue);
		mRemindNoPicker.setValue(remindNoValue - 1);
		mRemindNoPicker.setWrapSelectorWheel(false);
		mRemindNoPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Raising the reminder above the clinic number pushes the clinic number up to match it.
		mRemindNoPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				int clinicNo = mClinicNoPicker.getValue();
				int remindNo = mRemindNoPicker.getValue();
				if ( clinicNo < remindNo)
					mClinicNoPicker.setValue(remindNo);
			}
		});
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
			if (callback != null)
				callback.onNoSet(this,mClinicNoPicker.getValue() + 1,mRemindNoPicker.getValue()+1);
			dismiss();
		} else if (id == R.id.cancelIB) {
			dismiss();
		}
	}
	
	public interface OnNoSetListener {
		public void onNoSet(FMSelectNoPickerDialog view,int clinicNo,int remindNo);
    }
}
