/*
 * Dialog for picking a birth date in years counted from 1911 (shown as 民國 N年), where the chosen
 * date can never be later than today. The constructor clamps the initial year, month and day to
 * today and builds the displayed string lists. Every change of the year or month picker calls
 * adjustPicker, which rebuilds the month and day lists for the new selection. OK reports a 1-based
 * year, a 0-based month and a 1-based day to OnDateSetListener.
 */
package com.dradetor.mobile.library.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.dradetor.mobile.hospital.tcmg.R;

import java.util.Calendar;
import java.util.Locale;

public class FMBirthdayPickerDialog extends Dialog implements
		View.OnClickListener {
	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;
	/**
	 * Added to a year of this count to get the Gregorian year, e.g. 113 + 1911 = 2024.
	 */
	private final int twYearOffset = 1911;
	/**
	 * These hold the length of the list each picker currently shows. adjustPicker compares against
	 * them to choose the order of its range and display-value calls.
	 */
	private int mMonthOldSize;
	private int mDayOldSize;

	private OnDateSetListener callback;

	/**
	 * The year is taken in the 1911-based count and is 1-based, monthOfYear is 0-based, and
	 * dayOfMonth is 1-based, matching the setValue offsets below.
	 */
	public FMBirthdayPickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fm_birthday_picker_dialog);
		this.callback = callBack;
		setListener();
		// 讀到現在時間
		Calendar nowDate = Calendar.getInstance(Locale.TAIWAN);
		int nowYear = nowDate.get(Calendar.YEAR);
		int nowMonth = nowDate.get(Calendar.MONTH);
		int nowDay = nowDate.get(Calendar.DAY_OF_MONTH);
		int twNowYear = nowYear - twYearOffset;
		boolean isnowYear = false;
		// Any year at or after the current one is clamped to the current year, which then limits
		// the months to those already reached.
		if ((year >= twNowYear)) {
			year = twNowYear;
			isnowYear = true;
		}
		// 年列表
		String[] yearValue = new String[twNowYear];
		for (int i = 0; i < yearValue.length; i++) {
			yearValue[i] = "民國" + (i + 1) + "年";
		}
		boolean isnowMonth = false;
		int monthVL = 12;
		if (isnowYear) {
			// Only months up to the current one are shown. In April, Calendar.MONTH is 3, so
			// monthVL is 4.
			monthVL = (nowMonth + 1);
			if (monthOfYear >= nowMonth) {
				monthOfYear = nowMonth;
				isnowMonth = true;
			}
		}
		// 月列表
		String[] monthValue = new String[monthVL];
		for (int i = 0; i < monthValue.length; i++) {
			monthValue[i] = (i + 1) + "月";
		}

		// The day list is computed for the clamped Gregorian year and month. It is replaced below
		// when that month is the current one, which cuts it at today.
		String[] dayValue = genDayList(year + twYearOffset, monthOfYear);
		if (isnowMonth) {
			dayValue = new String[nowDay];
			for (int i = 0; i < dayValue.length; i++) {
				dayValue[i] = (i + 1) + "日";
			}
			if (dayOfMonth > nowDay)
				dayOfMonth = nowDay;
		}

		mYearPicker = (NumberPicker) findViewById(R.id.yearPicker);
		mYearPicker.setMinValue(0);
		// This equals twNowYear - 1, the last index of yearValue.
		mYearPicker.setMaxValue(nowYear - twYearOffset - 1);
		mYearPicker.setDisplayedValues(yearValue);
		mYearPicker.setValue(year - 1);
		mYearPicker.setWrapSelectorWheel(false);
		mYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				adjustPicker();
			}
		});

		mMonthOldSize = monthValue.length;
		mMonthPicker = (NumberPicker) findViewById(R.id.monthPicker);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setMaxValue(monthValue.length - 1);
		mMonthPicker.setDisplayedValues(monthValue);
		mMonthPicker.setValue(monthOfYear);
		mMonthPicker.setWrapSelectorWheel(false);
		mMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				adjustPicker();
			}
		});

		mDayOldSize = dayValue.length;
		mDayPicker = (NumberPicker) findViewById(R.id.dayPicker);
		mDayPicker.setMinValue(0);
		mDayPicker.setMaxValue(dayValue.length - 1);
		mDayPicker.setDisplayedValues(dayValue);
		mDayPicker.setValue(dayOfMonth - 1);
		mDayPicker.setWrapSelectorWheel(false);
		mDayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});

	}


	private void setListener() {
		ImageButton cancelIB = (ImageButton) findViewById(R.id.cancelIB);
		ImageButton okIB = (ImageButton) findViewById(R.id.okIB);
		cancelIB.setOnClickListener(this);
		okIB.setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.okIB) {
			if (callback != null) {
				// Picker indices are converted back here: one is added to the year and to the day,
				// and the month stays 0-based as Calendar uses it.
				callback.onDateSet(this, mYearPicker.getValue() + 1,mMonthPicker.getValue(),mDayPicker.getValue() + 1);
			}
			dismiss();
		} else if (id == R.id.cancelIB) {
			dismiss();
		}
	}

	public interface OnDateSetListener {
		public void onDateSet(FMBirthdayPickerDialog view, int year,
							  int monthOfYear, int dayOfMonth);
	}

	/**
	 * Returns "1日" through "N日", where N is the length of the given Gregorian year and 0-based
	 * month. For example, year 2024 with month 1 gives 29 entries.
	 */
	private String[] genDayList(int fourYear, int monthOfYear) {
		Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
		calendar.set(Calendar.YEAR, fourYear);
		calendar.set(Calendar.MONTH, monthOfYear);
		// The day is set to 1 so that a current day such as 31 cannot roll the month over before
		// getActualMaximum reads it.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// 天列表
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] results = new String[days];
		for (int i = 0; i < results.length; i++) {
			results[i] = (i + 1) + "日";
		}
		return results;
	}

	/**
	 * Reads the current picker indices and rebuilds the month and day lists. The current year gets
	 * months only up to now and days only up to today; any other year gets 12 months and
	 * full-length days.
	 */
	private void adjustPicker() {
		Calendar nowDate = Calendar.getInstance(Locale.TAIWAN);
		int nowYear = nowDate.get(Calendar.YEAR);
		int nowMonth = nowDate.get(Calendar.MONTH);
		int nowDay = nowDate.get(Calendar.DAY_OF_MONTH);
		int twNowYear = nowYear - twYearOffset;

		int year = mYearPicker.getValue() + 1;
		int monthOfYear = mMonthPicker.getValue();
		int dayOfMonth = mDayPicker.getValue() + 1;
		if (twNowYear == year) {
			boolean isnowMonth = false;
			int monthVL = (nowMonth + 1);
			if (monthOfYear >= nowMonth) {
				monthOfYear = nowMonth;
				isnowMonth = true;
			}
			// 月列表
			String[] monthValue = new String[monthVL];
			for (int i = 0; i < monthValue.length; i++) {
				monthValue[i] = (i + 1) + "月";
			}
			// A growing list is set before the maximum is raised, and a shrinking list after it is
			// lowered. This keeps the picker range from exceeding the displayed array in between.
			if (monthVL > mMonthOldSize) {
				mMonthPicker.setDisplayedValues(monthValue);
				mMonthPicker.setMinValue(0);
				mMonthPicker.setMaxValue(nowMonth);
			} else {
				mMonthPicker.setMinValue(0);
				mMonthPicker.setMaxValue(nowMonth);
				mMonthPicker.setDisplayedValues(monthValue);
			}
			mMonthPicker.setValue(monthOfYear);
			mMonthOldSize = monthVL;

			String[] dayValue;
			if (isnowMonth) {
				dayValue = new String[nowDay];
				for (int i = 0; i < dayValue.length; i++) {
					dayValue[i] = (i + 1) + "日";
				}
				if (dayOfMonth > nowDay)
					dayOfMonth = nowDay;
				int count = dayValue.length - 1;
				if (dayValue.length > mDayOldSize) {
					mDayPicker.setDisplayedValues(dayValue);
					mDayPicker.setMinValue(0);
					mDayPicker.setMaxValue(count);
				} else {
					mDayPicker.setMinValue(0);
					mDayPicker.setMaxValue(count);
					mDayPicker.setDisplayedValues(dayValue);
				}
	
				mDayPicker.setValue(dayOfMonth - 1);
				mDayOldSize = dayValue.length;
			} else {
				// A picker index plus 1912 gives the Gregorian year, because index 0 is year 1,
				// which is 1912. The month is read after the setValue above.
				dayValue = genDayList(mYearPicker.getValue() + 1912,
						mMonthPicker.getValue());
				int count = dayValue.length - 1;
				if (dayValue.length > mDayOldSize) {
					mDayPicker.setDisplayedValues(dayValue);
					mDayPicker.setMinValue(0);
					mDayPicker.setMaxValue(count);
				} else {
					mDayPicker.setMinValue(0);
					mDayPicker.setMaxValue(count);
					mDayPicker.setDisplayedValues(dayValue);
				}
				// Keeps the selected day inside the new month, e.g. day 31 moving to a 30-day
				// month ends on index 29.
				if (mDayPicker.getValue() > count)
					mDayPicker.setValue(count);
				else {
					int value = mDayPicker.getValue();
					mDayPicker.setValue(value);
				}
				mDayOldSize = dayValue.length;
			}
		} else {
			// 月列表
			String[] monthValue = new String[12];
			for (int i = 0; i < monthValue.length; i++) {
				monthValue[i] = (i + 1) + "月";
			}
			if (12 > mMonthOldSize) {
				mMonthPicker.setDisplayedValues(monthValue);
				mMonthPicker.setMinValue(0);
				mMonthPicker.setMaxValue(11);
			} else {
				mMonthPicker.setMinValue(0);
				mMonthPicker.setMaxValue(11);
				mMonthPicker.setDisplayedValues(monthValue);
			}
			mMonthOldSize = 12;
			String[] dayValue = genDayList(mYearPicker.getValue() + 1912,
					mMonthPicker.getValue());
			int count = dayValue.length - 1;
			if (dayValue.length > mDayOldSize) {
				mDayPicker.setDisplayedValues(dayValue);
				mDayPicker.setMinValue(0);
				mDayPicker.setMaxValue(count);
			} else {
				mDayPicker.setMinValue(0);
				mDayPicker.setMaxValue(count);
				mDayPicker.setDisplayedValues(dayValue);
			}
			if (mDayPicker.getValue() > count)
				mDayPicker.setValue(count);
			else {
				int value = mDayPicker.getValue();
				mDayPicker.setValue(value);
			}
			mDayOldSize = dayValue.length;
		}
	}
}
