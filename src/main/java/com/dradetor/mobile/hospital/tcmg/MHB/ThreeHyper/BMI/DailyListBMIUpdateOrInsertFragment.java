/*
 * A form for adding a BMI record for the selected target, or for editing or deleting an existing
 * one. On the first resume, the mode is chosen by whether an arguments bundle exists. With one,
 * the record is parsed from JSON, the date is locked, and the buttons get other images. Without
 * one, a blank record takes the height of the first stored item. Send checks the height and
 * weight, converts the shown date to yyyyMMdd, and then either replaces the item found by unique
 * key or appends a new one, refusing an existing key. It then calls uploadData. Cancel deletes
 * after a confirmation in update mode, and goes back to DailyListBMIFragment in insert mode.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BMI;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradetor.mobile.hospital.tcmg.Bus.DateTool;
import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.DailyList;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.ThreeHyper.BMIItem;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DailyListBMIUpdateOrInsertFragment extends Fragment {
    private static final String TAG = "DailyListBMIUpdateOrIns";
    /**
     * Argument key under which DailyListBMIFragment passes the record as JSON.
     */
    public static final String BMI_DATA = "bmi data";

    private Button bt_measureDate;
    private TextInputEditText edt_measureHeight;
    private TextInputEditText edt_measureWeight;
    private ImageButton bt_send;
    private ImageButton bt_cancel;

    /**
     * The record shown in the form; it stays null until the first onResume, which uses it to tell
     * whether setup has already run.
     */
    private BMIItem bmiItem;
    /**
     * True whenever an arguments bundle was supplied.
     */
    private boolean isUpdateMode;
    private ApplicationShare share;
    private TargetInfo nowTargetInfo;

    public DailyListBMIUpdateOrInsertFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dailylist_bmi_update_or_insert_fragment, null);
        bt_measureDate = (Button) view.findViewById(R.id.bt_measureDate);
        edt_measureHeight = (TextInputEditText) view.findViewById(R.id.edt_measureHeight);
        edt_measureWeight = (TextInputEditText) view.findViewById(R.id.edt_measureWeight);
        bt_send = (ImageButton) view.findViewById(R.id.bt_send);
        bt_cancel = (ImageButton) view.findViewById(R.id.bt_cancel);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        share = (ApplicationShare) getActivity().getApplication();
        // The target is refreshed on every resume, even when the form setup below is skipped.
        nowTargetInfo = share.threeHypersHelper.getNowSelectTarget();
        // The form is filled on the first resume only, so a later resume keeps what was entered.
        if (bmiItem != null)
            return;

        Bundle data = getArguments();
        // Any non-null bundle means update mode, whatever it contains.
        this.isUpdateMode = data != null ? true : false;

        if (this.isUpdateMode) {
            ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebmiupdate);
            bmiItem = new Gson().fromJson(data.getString(BMI_DATA), BMIItem.class);

            // In update mode the date cannot be changed, so send writes the record's own date
            // back.
            bt_measureDate.setEnabled(false);
            bt_measureDate.setTextColor(ColorStateList.valueOf(Color.parseColor("#808080")));

            // In update mode the two buttons get different images, and the cancel button acts as
            // delete.
            bt_send.setBackgroundResource(R.drawable.bloodsugar1000);
            bt_cancel.setBackgroundResource(R.drawable.bloodsugar1100);
        } else {
            ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebmiinsert);
            bmiItem = new BMIItem();
            // A new record starts with the height of the first stored item, if any; otherwise
            // BMIItem's own default height is shown.
            if (!nowTargetInfo.getBmiItems().isEmpty()) {
                bmiItem.setHeight(nowTargetInfo.getBmiItems().get(0).getHeight());
            }
        }

        bt_measureDate.setText(bmiItem.toShowDate());
        bt_measureDate.setOnClickListener(dataInputDialogClick);

        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        edt_measureHeight.setText(decimalFormat.format(bmiItem.getHeight()));

        // Weight is prefilled only when editing; a new record must have it typed in.
        if (this.isUpdateMode)
            edt_measureWeight.setText(decimalFormat.format(bmiItem.getWeight()));
        else
            edt_measureWeight.setText("");

        bt_send.setOnClickListener(msgSendClick);
        bt_cancel.setOnClickListener(msgCancelClick);
    }

    private final View.OnClickListener msgCancelClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isUpdateMode) {
                BMIItem updateItem = bmiItem;
                // The index is looked up when the button is pressed and captured for the confirm
                // handler; unboxing requires the record's key to be present in the map.
                int clickIndex = nowTargetInfo.getBmiItemUniqueKeyMap().get(updateItem.toUniqueKey());
                String message = java.lang.String.format("請問是否確定刪除%s的BMI資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。",
                        DateTool.dateToString(DateTool.stringToDate(updateItem.getDate(), "yyyyMMdd"), "yyyy年MM月dd日"));
                AlertDialog.Builder ad = new AlertDialog.Builder(getActivity())
                        .setTitle("刪除紀錄")
                        .setMessage(message)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((DailyList) getActivity()).showLoading("", "刪除資料中");
                                // clickIndex is an int, so this removes by position; uploadData
                                // then sends the changed list.
                                nowTargetInfo.getBmiItems().remove(clickIndex);
                                share.threeHypersHelper.uploadData();
                            }
                        })
                        .setNegativeButton("取消", null).setCancelable(false);
                ad.show();
            } else {
                // The activity's type is reset to plain BMI only when it is in one of the two form
                // states.
                if (((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebmiinsert ||
                        ((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebmiupdate) {
                    ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebmi);
                }

                ImageButton bt_dailyListInsertOrUpdate = (ImageButton) getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
                // Flips the insert/update button back and deselects the chart button, as the list
                // fragment does when opening the form.
                bt_dailyListInsertOrUpdate.setSelected(!bt_dailyListInsertOrUpdate.isSelected());
                ImageButton showWebChartBtm = (ImageButton) getActivity().findViewById(R.id.showWebChartBtm);
                showWebChartBtm.setSelected(false);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // A new list fragment restores its scroll position from the activity when it
                // resumes.
                Fragment fragment = new DailyListBMIFragment();
                ft.replace(R.id.replaceFragment, fragment);
                ft.commit();
            }
        }
    };

    private final View.OnClickListener msgSendClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String message = "";
            // Only emptiness is checked here, height first, so one prompt is shown at a time.
            if (TextUtils.isEmpty(edt_measureHeight.getText())) {
                message = "請輸入身高";
            } else if (TextUtils.isEmpty(edt_measureWeight.getText())) {
                message = "請輸入體重";
            }

            if (message.length() != 0) {
                showAlertMessage("提示", message);
                return;
            }

            String date = bt_measureDate.getText().toString();
            // The button text uses the "yyyy年MM月dd日" pattern set by the date picker; it is stored
            // as yyyyMMdd.
            date = DateTool.dateToString(DateTool.stringToDate(date, "yyyy年MM月dd日"), "yyyyMMdd");

            // The date is written into bmiItem before the numbers are parsed, so a parse failure
            // below leaves the new date on it.
            bmiItem.setDate(date);
            // The checks above only reject empty fields, so text that is not a number, such as a
            // lone ".", gets the same prompt here.
            double height;
            double weight;
            try {
                height = Double.parseDouble(edt_measureHeight.getText().toString());
            } catch (NumberFormatException e) {
                showAlertMessage("提示", "請輸入身高");
                return;
            }
            try {
                weight = Double.parseDouble(edt_measureWeight.getText().toString());
            } catch (NumberFormatException e) {
                showAlertMessage("提示", "請輸入體重");
                return;
            }
            bmiItem.setHeight(height);
            bmiItem.setWeight(weight);

            HashMap<String, Integer> map = nowTargetInfo.getBmiItemUniqueKeyMap();
            // The target's key map gives the stored index for this record's unique key, or null
            // when no item has it.
            Integer beforIndex = map.get(bmiItem.toUniqueKey());
            if (isUpdateMode) {
                if (beforIndex != null) {
                    // Replaced in place at the found index; when the key is not found, nothing is
                    // replaced, but the upload below still runs.
                    nowTargetInfo.getBmiItems().set(beforIndex, bmiItem);
                }
            } else {
                if (beforIndex != null) {
                    // In insert mode, an existing key blocks the add, and no upload happens.
                    showAlertMessage("提示", "己有相同日期的資料");
                    return;
                }

                nowTargetInfo.getBmiItems().add(bmiItem);
            }

            // Runs after both a replace and an add; this handler does not change the fragment
            // itself.
            share.threeHypersHelper.uploadData();
        }
    };

    private final View.OnClickListener dataInputDialogClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Only bt_measureDate is given this listener.
            switch (v.getId()) {
                case R.id.bt_measureDate: {
                    // The picker opens on today's date, not on the date shown on the button.
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            // monthOfYear is zero-based like Calendar.MONTH, so it is set
                            // unchanged; the time of day stays as it was.
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // The same pattern that send parses back into yyyyMMdd.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
                            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                            bt_measureDate.setText(sdf.format(calendar.getTime()));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    // Future dates cannot be picked.
                    dialog.getDatePicker().setMaxDate(new Date().getTime());
                    dialog.show();
                }
            }
        }
    };

    /**
     * The same non-cancelable single-button alert as in the list fragment.
     */
    private void showAlertMessage(String title, String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setTitle(title);
        b.setMessage(message);
        b.setNeutralButton("確定", null);
        b.setCancelable(false);
        b.show();
    }
}
