/*
 * Lets the user choose a birth date no later than today in three NumberPickers. Years are counted
 * from 1, and picker year N is Gregorian year N + 1911. The constructor clamps the given defaults
 * to today and builds the label arrays. Each year or month change runs adjustPicker, which
 * rebuilds the month and day ranges from today's date and the current selection. mMonthOldSize and
 * mDayOldSize hold the label lengths last given to the month and day pickers, which decides the
 * order in which each picker's range and labels are replaced. OK hands the listener a 1-based
 * year, a 0-based month and a 1-based day.
 */
package com.dradetor.mobile.utils.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.dradetor.mobile.utils.R;

import java.util.Calendar;
import java.util.Locale;

public class FMBirthdayPickerDialog extends Dialog implements View.OnClickListener {
    private OnDateSetListener callback;
    /**
     * Picker year plus this offset gives the Gregorian year passed to genDayList.
     */
    private final int twYearOffset = 1911;
    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;
    /**
     * Length of the labels last given to the month picker. adjustPicker compares a new array
     * against it.
     */
    private int mMonthOldSize;
    /**
     * Same as mMonthOldSize, for the day picker.
     */
    private int mDayOldSize;
    /**
     * year and day arrive 1-based and month 0-based, matching Calendar.MONTH.
     */
    public interface OnDateSetListener {
        public void onDateSet(FMBirthdayPickerDialog view, int year, int month, int day);
    }

    public FMBirthdayPickerDialog(Context context, OnDateSetListener callback, int yearDefaultIndex, int monthDefaultIndex, int dayDefaultIndex){
        super(context);
        /** 'Window.FEATURE_NO_TITLE' */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fm_birthday_picker_dialog);
        this.callback = callback;
        ImageButton cancelImageButton = (ImageButton) findViewById(R.id.cancelIB);
        ImageButton okImageButton = (ImageButton) findViewById(R.id.okIB);
        cancelImageButton.setOnClickListener(this);
        okImageButton.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        // Zero-based index of the current year in the year picker. Gregorian year G gives G -
        // 1912, which is also the picker's max value.
        int currentYearIndex = calendar.get(Calendar.YEAR) - twYearOffset - 1;
        int currentMonthIndex = calendar.get(Calendar.MONTH);
        // Zero-based, so the 15th gives 14.
        int currentDayIndex = calendar.get(Calendar.DAY_OF_MONTH) - 1;
        // year and day arrive 1-based, month 0-based
        int yearDisIndex = yearDefaultIndex - 1;
        int monthDisIndex = monthDefaultIndex;
        int dayDisIndex = dayDefaultIndex - 1;
        boolean yearEqual = false;
        // A default year at or past the current one is clamped to it. yearEqual then limits the
        // month list to months already reached.
        if(yearDisIndex >= currentYearIndex) {
            yearDisIndex = currentYearIndex;
            yearEqual = true;
        }
        // One label per year up to the current one. Index i shows year i + 1.
        String[] yearDisplay = new String[currentYearIndex + 1];
        for(int i=0; i<yearDisplay.length; i++){
            yearDisplay[i] = "民國" + (i + 1) + "年";
        }
        String[] monthDisplay;
        boolean monthEqual = false;
        // In the current year only months up to today's are listed. A default month at or after
        // the current month is clamped, and monthEqual then limits the days as well.
        if(yearEqual) {
            monthDisplay = new String[currentMonthIndex + 1];
            if(monthDefaultIndex >= currentMonthIndex) {
                monthDisIndex = currentMonthIndex;
                monthEqual = true;
            }
        }
        else{
            monthDisplay = new String[12];
        }
        for(int i=0; i<monthDisplay.length; i++){
            monthDisplay[i] = (i+1) + "月";
        }
        String[] dayDisplay;
        // Only in the current month of the current year are days cut at today. For example, on the
        // 15th there are 15 labels, and a default day 20 (index 19) is clamped to index 14.
        if(yearEqual && monthEqual){
            dayDisplay = new String[currentDayIndex + 1];
            if(dayDisIndex > currentDayIndex)
                dayDisIndex = currentDayIndex;
        }
        else{
            // Otherwise the full month length is used, converting the picker year back to
            // Gregorian as genDayList expects.
            dayDisplay = genDayList(yearDisIndex + 1 + twYearOffset, monthDisIndex);
        }
        for(int i=0; i<dayDisplay.length; i++){
            dayDisplay[i] = (i+1) + "日";
        }
        // Each picker's value is a zero-based index into its labels. Turning wrapping off stops
        // scrolling at the ends. FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from
        // taking focus.
        mYearPicker = (NumberPicker) findViewById(R.id.yearPicker);
        mYearPicker.setMinValue(0);
        mYearPicker.setMaxValue(currentYearIndex);
        mYearPicker.setDisplayedValues(yearDisplay);
        mYearPicker.setValue(yearDisIndex);
        mYearPicker.setWrapSelectorWheel(false);
        mYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A year or month change can shrink or grow the other lists, so both listeners rebuild
        // them through adjustPicker. The day listener does nothing because the day limits nothing
        // else.
        mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                adjustPicker();
            }
        });
        // Records the starting length so the first adjustPicker call can compare against it.
        mMonthOldSize = monthDisplay.length;
        mMonthPicker = (NumberPicker) findViewById(R.id.monthPicker);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(monthDisplay.length - 1);
        mMonthPicker.setDisplayedValues(monthDisplay);
        mMonthPicker.setValue(monthDisIndex);
        mMonthPicker.setWrapSelectorWheel(false);
        mMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                adjustPicker();
            }
        });
        mDayOldSize = dayDisplay.length;
        mDayPicker = (NumberPicker) findViewById(R.id.dayPicker);
        mDayPicker.setMinValue(0);
        mDayPicker.setMaxValue(dayDisplay.length - 1);
        mDayPicker.setDisplayedValues(dayDisplay);
        mDayPicker.setValue(dayDisIndex);
        mDayPicker.setWrapSelectorWheel(false);
        mDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            }
        });
    }



    @Override
    public void onClick(View view) {
        // OK reports year and day plus one and the month unchanged, then dismisses. Cancel
        // dismisses without calling the listener, and so does OK when the listener is null.
        int id = view.getId();
        if (id == R.id.okIB) {
            if(callback != null) {
                callback.onDateSet(this, mYearPicker.getValue() + 1, mMonthPicker.getValue(), mDayPicker.getValue() + 1);
            }
            dismiss();
        } else if (id == R.id.cancelIB) {
            dismiss();
        }
    }
    /**
     * year is a Gregorian year; month is 0-based as in Calendar.
     */
    private String[] genDayList(int year, int month){
        // Setting the day to 1 before reading the maximum keeps the lenient Calendar from rolling
        // over. Without it, a current day of 31 with February set would move into March and give
        // 31. A leap-year February returns 29 labels.
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] retdays = new String[maxDay];
        for(int i=0; i< retdays.length; i++)
            retdays[i] = (i+1) + "日";
        return retdays;
    }
    /**
     * Reads today afresh on each call. It branches on whether the chosen year is the current year,
     * and in each branch the new label array is installed so that it covers the new value range
     * when each call returns.
     */
    private void adjustPicker(){
        Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
        // Unlike currentYearIndex in the constructor, this is the 1-based picker year, so it
        // compares directly with pickYear.
        int currentYear = calendar.get(Calendar.YEAR) - twYearOffset;
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int pickYear = mYearPicker.getValue() + 1;
        int pickMonth = mMonthPicker.getValue();
        int pickDay = mDayPicker.getValue() + 1;
        if(currentYear == pickYear) {
            String[] monthDisplay;
            boolean monthEqual = false;
            monthDisplay = new String[currentMonth + 1];
            // A month past today's is pulled back, and monthEqual then caps the days at today.
            if(pickMonth >= currentMonth) {
                pickMonth = currentMonth;
                monthEqual = true;
            }
            for(int i=0; i<monthDisplay.length; i++){
                monthDisplay[i] = (i+1) + "月";
            }
            // When the list grows, labels are set before the max value, and when it shrinks, the
            // max value is set first. This way the label array is never shorter than the value
            // range, since NumberPicker looks labels up by value.
            if(monthDisplay.length > mMonthOldSize) {
                mMonthPicker.setDisplayedValues(monthDisplay);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(currentMonth);
            }
            else {
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(currentMonth);
                mMonthPicker.setDisplayedValues(monthDisplay);
            }
            mMonthPicker.setValue(pickMonth);
            mMonthOldSize = monthDisplay.length;
            if(monthEqual) {
                String[] dayDisplay;
                // Days 1 to today, so on the 15th the max value is 14 and a picked day of 20 drops
                // to 15.
                dayDisplay = new String[currentDay];
                if(pickDay > currentDay)
                    pickDay = currentDay;
                for (int i = 0; i < dayDisplay.length; i++) {
                    dayDisplay[i] = (i + 1) + "日";
                }
                if(dayDisplay.length > mDayOldSize) {
                    mDayPicker.setDisplayedValues(dayDisplay);
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(currentDay - 1);
                }
                else{
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(currentDay - 1);
                    mDayPicker.setDisplayedValues(dayDisplay);
                }
                mDayPicker.setValue(pickDay - 1);
                mDayOldSize = dayDisplay.length;
            }
            else {
                // Reads the month picker after its value was set above, so a clamped month is the
                // one measured.
                String[] dayDisplay = genDayList(mYearPicker.getValue() + 1 + twYearOffset, mMonthPicker.getValue());
                int maxValue = dayDisplay.length - 1;
                if(dayDisplay.length > mDayOldSize) {
                    mDayPicker.setDisplayedValues(dayDisplay);
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxValue);
                }
                else{
                    mDayPicker.setMinValue(0);
                    mDayPicker.setMaxValue(maxValue);
                    mDayPicker.setDisplayedValues(dayDisplay);
                }
                // Keeps the selected day inside the new month. For example, day 31 (value 30)
                // moved to a 30-day month becomes value 29.
                if(mDayPicker.getValue() > maxValue)
                    mDayPicker.setValue(maxValue);
                else
                    mDayPicker.setValue(mDayPicker.getValue());
                mDayOldSize = dayDisplay.length;
            }
        }
        else{
            // Any other year offers all twelve months. Because 12 is at least the old size, the
            // shrinking order below is only taken when the size stays the same.
            String[] monthDisplay = new String[12];
            for(int i=0; i<monthDisplay.length; i++){
                monthDisplay[i] = (i+1) + "月";
            }
            if(monthDisplay.length > mMonthOldSize) {
                mMonthPicker.setDisplayedValues(monthDisplay);
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(11);
            }
            else{
                mMonthPicker.setMinValue(0);
                mMonthPicker.setMaxValue(11);
                mMonthPicker.setDisplayedValues(monthDisplay);
            }
            mMonthOldSize = monthDisplay.length;
            // The day count follows the month still selected, for example 29 labels and max value
            // 28 for a leap-year February.
            String[] dayDisplay = genDayList(mYearPicker.getValue() + 1 + twYearOffset, mMonthPicker.getValue());
            int maxValue = dayDisplay.length - 1;
            if(dayDisplay.length > mDayOldSize) {
                mDayPicker.setDisplayedValues(dayDisplay);
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
            }
            else{
                mDayPicker.setMinValue(0);
                mDayPicker.setMaxValue(maxValue);
                mDayPicker.setDisplayedValues(dayDisplay);
            }
            if(mDayPicker.getValue() > maxValue)
                mDayPicker.setValue(maxValue);
            else
                mDayPicker.setValue(mDayPicker.getValue());
            mDayOldSize = dayDisplay.length;
        }
    }
}
