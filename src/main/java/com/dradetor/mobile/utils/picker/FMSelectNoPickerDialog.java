/*
 * Lets the user choose a clinic number and a remind number, each from 1 to 999, in two
 * NumberPickers. Each picker's change listener moves the other one whenever the remind number
 * would exceed the clinic number. OK passes both 1-based numbers to the listener and closes the
 * dialog. Cancel closes it without a call.
 */
package com.dradetor.mobile.utils.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.dradetor.mobile.utils.R;

public class FMSelectNoPickerDialog extends Dialog implements View.OnClickListener {
    /**
     * May be null, in which case OK only dismisses.
     */
    private OnNoSetListener callback;
    private NumberPicker mClinicNoPicker;
    private NumberPicker mRemindNoPicker;
    public interface OnNoSetListener {
        public void onNoSet(FMSelectNoPickerDialog view, int clinicNo, int remindNo);
    }

    public FMSelectNoPickerDialog(Context context, OnNoSetListener callback, int clinic_no_index, int remind_no_index){
        super(context);
        /** 'Window.FEATURE_NO_TITLE' */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fm_select_no_picker_dialog);
        this.callback = callback;
        ImageButton cancelImageButton = (ImageButton) findViewById(R.id.cancelIB);
        ImageButton okImageButton = (ImageButton) findViewById(R.id.okIB);
        cancelImageButton.setOnClickListener(this);
        okImageButton.setOnClickListener(this);
        // 999 labels "1" to "999". Picker value i shows i + 1.
        String[] displayContent = new String[999];
        for(int i=0; i<displayContent.length; i++){
            displayContent[i] = String.valueOf(i + 1);
        }

        mClinicNoPicker = (NumberPicker) findViewById(R.id.clinicNoPicker);
        mClinicNoPicker.setMinValue(0);
        mClinicNoPicker.setMaxValue(displayContent.length-1);
        mClinicNoPicker.setDisplayedValues(displayContent);
        // The given numbers are 1-based, so 5 becomes value 4.
        mClinicNoPicker.setValue(clinic_no_index - 1);
        mClinicNoPicker.setWrapSelectorWheel(false);
        mClinicNoPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mClinicNoPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // Lowering the clinic number below the remind number pulls the remind number down
                // to match, so clinic 3 with remind 5 gives remind 3. mRemindNoPicker is assigned
                // further down, but this listener only runs after construction, so by then the
                // field is set.
                int clinicNoValue = mClinicNoPicker.getValue();
                int remindNoValue = mRemindNoPicker.getValue();
                if(clinicNoValue < remindNoValue)
                    mRemindNoPicker.setValue(clinicNoValue);
            }
        });

        mRemindNoPicker = (NumberPicker) findViewById(R.id.remindNoPicker);
        mRemindNoPicker.setMinValue(0);
        mRemindNoPicker.setMaxValue(displayContent.length-1);
        mRemindNoPicker.setDisplayedValues(displayContent);
        mRemindNoPicker.setValue(remind_no_index - 1);
        mRemindNoPicker.setWrapSelectorWheel(false);
        mRemindNoPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mRemindNoPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                // The mirror rule: raising the remind number above the clinic number pushes the
                // clinic number up to it.
                int clinicNoValue = mClinicNoPicker.getValue();
                int remindNoValue = mRemindNoPicker.getValue();
                if(clinicNoValue < remindNoValue)
                    mClinicNoPicker.setValue(remindNoValue);
            }
        });
    }



    @Override
    public void onClick(View view) {
        // Both picker values are converted back to 1-based before the listener gets them.
        int id = view.getId();
        if (id == R.id.okIB) {
            if(callback != null) {
                callback.onNoSet(this, mClinicNoPicker.getValue() + 1, mRemindNoPicker.getValue() + 1);
            }
            dismiss();
        } else if (id == R.id.cancelIB) {
            dismiss();
        }
    }
}
