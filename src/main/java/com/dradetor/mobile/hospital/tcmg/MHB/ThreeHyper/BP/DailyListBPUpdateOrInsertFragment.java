/*
 * Shows a form for adding one blood pressure reading (systolic, diastolic, heartbeat, date and
 * time) to the target that the application's shared helper currently has selected, or for editing
 * or deleting an existing reading. onStart picks the mode from the fragment arguments, loads or
 * creates the BPItem and fills the form. The click listeners read the state that onStart sets
 * (bpItem, isUpdateMode, nowTargetInfo), so they rely on onStart having run first. Sending writes
 * the item into the target's BP list and calls uploadData; the item is found by its unique key
 * through the target's key-to-index map. The cancel button deletes in update mode and goes back to
 * DailyListBPFragment in insert mode.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BP;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradetor.mobile.hospital.tcmg.Bus.DateTool;
import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.DailyList;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.ThreeHyper.BPItem;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DailyListBPUpdateOrInsertFragment extends Fragment {
    private static final String TAG = "DailyListBPUpdateOrInsert";

    /**
     * Argument key under which a caller passes the item to edit as a Gson JSON string; any
     * argument bundle at all switches the fragment into update mode.
     */
    public static final String BP_DATA = "bp data";
    private ApplicationShare share;
    private TargetInfo nowTargetInfo;
    /**
     * True when arguments were given; decides whether send replaces or adds an item, and whether
     * cancel deletes or leaves the form.
     */
    private boolean isUpdateMode;
    private Button bt_measureDate, bt_measureTime;
    private TextInputEditText edt_measureS, edt_measureD, edt_measureH;
    private ImageButton bt_send, bt_cancel;
    /**
     * The reading being edited or created; it also marks that onStart has already filled the form.
     */
    private BPItem bpItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dailylist_bp_update_or_insert_fragment, null);
        this.bt_measureDate = rootView.findViewById(R.id.bt_measureDate);
        this.bt_measureTime = rootView.findViewById(R.id.bt_measureTime);
        this.edt_measureS = rootView.findViewById(R.id.edt_measureS);
        this.edt_measureD = rootView.findViewById(R.id.edt_measureD);
        this.edt_measureH = rootView.findViewById(R.id.edt_measureH);
        this.bt_send = rootView.findViewById(R.id.bt_send);
        this.bt_cancel = rootView.findViewById(R.id.bt_cancel);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // These are set on every start, before the early return, so the listeners always use the
        // target the helper has selected now.
        this.share = (ApplicationShare)this.getActivity().getApplication();
        this.nowTargetInfo = this.share.threeHypersHelper.getNowSelectTarget();
        // The form is filled on the first start only, so a later start keeps what was entered.
        if (this.bpItem != null)
            return;

        Bundle bundle = getArguments();
        // Only the presence of a bundle is checked, not whether it holds BP_DATA.
        this.isUpdateMode = (bundle != null);
        if (this.isUpdateMode) {
            // UpDate
            ((DailyList) this.getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebpupdate);
            this.bpItem = (new Gson()).fromJson(bundle.getString(BP_DATA), BPItem.class);

            // In update mode the date and time cannot be changed and are shown in grey, so the
            // edited item keeps the date and time it was loaded with.
            this.bt_measureDate.setEnabled(false);
            this.bt_measureTime.setEnabled(false);
            this.bt_measureDate.setTextColor(ColorStateList.valueOf(Color.parseColor("#808080")));
            this.bt_measureTime.setTextColor(ColorStateList.valueOf(Color.parseColor("#808080")));

            this.bt_send.setBackgroundResource(R.drawable.bloodsugar1000);
            this.bt_cancel.setBackgroundResource(R.drawable.bloodsugar1100);
        }else{
            // Input
            ((DailyList) this.getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebpinsert);
            this.bpItem = new BPItem();
        }

        // Send parses this button text back with the pattern yyyy年MM月dd日, so both this text and
        // the text the date picker writes have to follow that pattern.
        this.bt_measureDate.setText(this.bpItem.toShowDate());
        this.bt_measureDate.setOnClickListener(dataInputDialogClick);
        this.bt_measureTime.setText(this.bpItem.toShowTime());
        this.bt_measureTime.setOnClickListener(dataInputDialogClick);

        // Insert mode starts with empty fields, so the empty-field checks in send apply until the
        // user types values.
        if (this.isUpdateMode) {
            this.edt_measureS.setText(String.valueOf(this.bpItem.getSystolicPressure()));
            this.edt_measureD.setText(String.valueOf(this.bpItem.getDiastolicPressure()));
            this.edt_measureH.setText(String.valueOf(this.bpItem.getHeartbeat()));
        }else{
            this.edt_measureS.setText("");
            this.edt_measureD.setText("");
            this.edt_measureH.setText("");
        }

        this.bt_send.setOnClickListener(msgSendClick);
        this.bt_cancel.setOnClickListener(msgCancelClick);
    }

    /**
     * Shows a non-cancelable message whose single button only closes it; used for validation and
     * duplicate errors.
     */
    private void showAlertMessage(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setNeutralButton("確定", null);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * One listener serves both the date and the time button and chooses the picker by the clicked
     * view's id.
     */
    private final View.OnClickListener dataInputDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bt_measureDate) {
                Calendar calendarDate = Calendar.getInstance();
                // The picker opens on today's date, not on the date currently shown on the button.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // The chosen date is written in the same pattern that send later converts
                        // to yyyyMMdd.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
                        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                        bt_measureDate.setText(sdf.format(c.getTime()));
                    }
                }, calendarDate.get(Calendar.YEAR), calendarDate.get(Calendar.MONTH), calendarDate.get(Calendar.DAY_OF_MONTH));
                // Dates after the current moment cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());     // 設定最大值

                datePickerDialog.show();
            } else if (id == R.id.bt_measureTime) {
                // 時間picker的dialog用24小時制,然後不用 AM,PM
                Calendar timePickerDialog24Is = Calendar.getInstance();
                timePickerDialog24Is.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                // The final true makes the picker 24-hour, and it opens on the current hour and
                // minute in Taipei time.
                TimePickerDialog timePickerDialog24 = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-padded, so 9 hours and 5 minutes becomes "09:05"; send stores this
                        // text as the item's time unchanged.
                        bt_measureTime.setText(String.format(Locale.TAIWAN, "%02d:%02d", hourOfDay, minute));
                    }
                }, timePickerDialog24Is.get(Calendar.HOUR_OF_DAY), timePickerDialog24Is.get(Calendar.MINUTE), true);
                timePickerDialog24.show();
            }
        }
    };

    /**
     * Validates the form, copies it into bpItem, writes bpItem into the target's list and uploads.
     */
    private final View.OnClickListener msgSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String errorString = "";
            // Fields are checked in the order systolic, diastolic, heartbeat, and only the first
            // empty one is reported.
            if (TextUtils.isEmpty(edt_measureS.getText())) {
                errorString = "請輸入收縮壓";
            } else if (TextUtils.isEmpty(edt_measureD.getText())) {
                errorString = "請輸入舒張壓";
            } else if (TextUtils.isEmpty(edt_measureH.getText())) {
                errorString = "請輸入心跳";
            }

            if (!errorString.isEmpty()) {
                showAlertMessage("提示", errorString);
                return;
            }

            // Converts the button text from the display pattern to yyyyMMdd, the form stored in
            // the item.
            String date = bt_measureDate.getText().toString();
            Date date2 = DateTool.stringToDate(date, "yyyy年MM月dd日");
            date = DateTool.dateToString(date2, "yyyyMMdd");

            bpItem.setDate(date);
            bpItem.setTime(bt_measureTime.getText().toString());

            bpItem.setSystolicPressure(Integer.parseInt(edt_measureS.getText().toString()));
            bpItem.setDiastolicPressure(Integer.parseInt(edt_measureD.getText().toString()));
            bpItem.setHeartbeat(Integer.parseInt(edt_measureH.getText().toString()));

            // The key is built after the date and time are set on bpItem; null means the target
            // has no item with that key.
            Integer itemUniqueKeyIndex = nowTargetInfo.getBpItemUniqueKeyMap().get(bpItem.toUniqueKey());

            if (isUpdateMode) {
                // update
                if (itemUniqueKeyIndex != null) {
                    // The item replaces the entry at the found index; if no entry has the key, the
                    // list stays as it was but the upload below still runs.
                    nowTargetInfo.getBpItems().set(itemUniqueKeyIndex, bpItem);
                }
            } else {
                // insert
                if (itemUniqueKeyIndex != null) {
                    // Insert refuses a reading whose key already exists, shows a message and
                    // uploads nothing.
                    showAlertMessage("提示", "己有相同日期、時間的資料");
                    return;
                }
                nowTargetInfo.getBpItems().add(bpItem);
            }

            // Runs after every successful insert and after every update, whether or not an entry
            // was replaced.
            share.threeHypersHelper.uploadData();
        }
    };

    /**
     * In update mode the cancel button acts as delete behind a confirmation dialog. In insert mode
     * it closes the form, first setting the daily type back to dailytypebp if it was the BP insert
     * or update type.
     */
    private final View.OnClickListener msgCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isUpdateMode) {
                final BPItem bpItem = DailyListBPUpdateOrInsertFragment.this.bpItem;
                // The index is taken when the button is clicked, not when deletion is confirmed,
                // from the key of the item as loaded, and it is held as an int.
                final int clickIndex = nowTargetInfo.getBpItemUniqueKeyMap().get(bpItem.toUniqueKey());
                // The stored yyyyMMdd date is turned back into the display pattern for the
                // question.
                String showString = String.format("請問是否確定刪除%s的血壓資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。", DateTool.dateToString(DateTool.stringToDate(bpItem.getDate(), "yyyyMMdd"), "yyyy年MM月dd日"));
                new AlertDialog.Builder(DailyListBPUpdateOrInsertFragment.this.getActivity())
                        .setTitle("刪除紀錄")
                        .setMessage(showString)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ((DailyList) DailyListBPUpdateOrInsertFragment.this.getActivity()).showLoading("", "刪除資料中");
                                // clickIndex is an int, so this removes the entry at that position
                                // rather than a matching object.
                                nowTargetInfo.getBpItems().remove(clickIndex);
                                share.threeHypersHelper.uploadData();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .setCancelable(false)
                        .show();
            } else {
                // 取消直接關閉Fragment
                if (((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebpinsert ||
                        ((DailyList) getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebpupdate) {
                    ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebp);
                }

                // On leaving the form, the activity's insert/update button flips its selected
                // state and the chart button is deselected.
                final ImageButton upDateInsertBT = (ImageButton) getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
                upDateInsertBT.setSelected(!upDateInsertBT.isSelected());
                final ImageButton showbt = (ImageButton)getActivity().findViewById(R.id.showWebChartBtm);
                showbt.setSelected(false);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The form is replaced by a new DailyListBPFragment in the activity's container.
                fragmentTransaction.replace(R.id.replaceFragment, new DailyListBPFragment());
                fragmentTransaction.commit();
            }
        }
    };
}
