/*
 * Form that adds a blood sugar reading for the selected target, or edits and deletes an existing
 * one. onStart picks the mode from whether arguments exist. In update mode it parses the reading
 * from JSON under BS_DATA, locks date, time and period, and turns cancel into delete; in insert
 * mode it starts from a new BSItem. The pickers write the chosen values into the button texts and
 * targetPeriod, and send reads them back into the item. Send then uses the target's unique-key map
 * to replace an entry, reject a duplicate or append, and calls uploadData. Cancel in insert mode
 * restores the activity's list state and swaps the list fragment back in.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BS;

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
import com.dradetor.mobile.library.data.ThreeHyper.BSItem;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DailyListBSUpdateOrInsertFragment extends Fragment {
    private static final String TAG = "DailyListBSUpdateFragment";

    // 有填入代表更新 沒有填入代表新增
    public static final String BS_DATA = "bs data";

    private ApplicationShare share;
    // 更新模式/新增模式
    private boolean isUpdateMode;
    // 目標資料
    private TargetInfo nowTargetInfo;
    // 血糖資訊
    private BSItem bsItem;

    private Button bt_measureDate;
    private Button bt_measureTime;
    private Button bt_measurePeriod;
    private TextInputEditText edt_measureValue;
    private ImageButton bt_send;
    private ImageButton bt_cancel;

    /**
     * The chosen period; it is set from the item in onStart and by the period dialog, and send
     * reads it.
     */
    private  DailyListBSFragment.BSMeasurePeriod targetPeriod;
    // 日期時間設定動作
    private final View.OnClickListener dataInputDialogClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // One listener serves the date, time and period buttons and branches on the view id.
            int viewId = view.getId();
            if(viewId == R.id.bt_measureDate) { // 設定日期

                Calendar ca = Calendar.getInstance();
                // The picker opens on today's date as seen in the Asia/Taipei zone.
                ca.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int nYear, int nMonth, int nDay) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, nYear);
                        calendar.set(Calendar.MONTH, nMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, nDay);
                        // Send parses this text with the same yyyy年MM月dd日 pattern, so the two
                        // patterns must stay identical.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                        bt_measureDate.setText(simpleDateFormat.format(calendar.getTime()));
                    }
                },ca.get(Calendar.YEAR),ca.get(Calendar.MONTH),ca.get(Calendar.DAY_OF_MONTH));

                Date maxDate = new Date();
                // Capping the picker at the current moment blocks future dates.
                dialog.getDatePicker().setMaxDate(maxDate.getTime());
                dialog.show();
            }
            else
            if(viewId == R.id.bt_measureTime) { // 設定時間

                Calendar ca = Calendar.getInstance();
                ca.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Example: 7 and 5 become "07:05". Send stores this text unchanged as the
                        // item's time.
                        bt_measureTime.setText(String.format(Locale.TAIWAN, "%02d:%02d", hour, minute));
                    }
                },ca.get(Calendar.HOUR_OF_DAY),ca.get(Calendar.MINUTE), true);
                dialog.show();
            }
            else
            if(viewId == R.id.bt_measurePeriod) { // 設定時段

                // 生成欲選擇清單
                int nPeriodCount = DailyListBSFragment.BSMeasurePeriod.values().length;
                String[] choiceList = new String[nPeriodCount];
                for(int i = 0 ; i < choiceList.length ; i++)
                {
                    choiceList[i] = DailyListBSFragment.BSMeasurePeriod.values()[i].getDesc();
                }

                // 選擇時段
                final Button choiceBtn = (Button)view;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("請選擇時段");
                builder.setItems(choiceList, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        targetPeriod = DailyListBSFragment.BSMeasurePeriod.values()[which];
                        choiceBtn.setText(targetPeriod.getDesc());
                    }
                });
                builder.create().show();
            }
        }
    };
    // 送出鍵
    private final View.OnClickListener msgSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only emptiness is checked here. Integer.parseInt below accepts only an integer
            // string and throws on anything else.
            if(TextUtils.isEmpty(edt_measureValue.getText())) {
                showAlertMessage("提示", "請輸入量測值");
                return;
            }

            String strDate = bt_measureDate.getText().toString();
            Date localDate = DateTool.stringToDate(strDate,"yyyy年MM月dd日");
            // The button's display date is turned back into the stored yyyyMMdd form.
            String convertDate = DateTool.dateToString(localDate,"yyyyMMdd");
            bsItem.setDate(convertDate);
            bsItem.setTime(bt_measureTime.getText().toString());
            bsItem.setPeriod(targetPeriod.getValue());
            bsItem.setMeasureValue(Integer.parseInt(edt_measureValue.getText().toString()));

            // The map's value is a position in the target's reading list.
            Integer nNew = nowTargetInfo.getBsItemUniqueKeyMap().get(bsItem.toUniqueKey());
            if(isUpdateMode) {
                // Date, time and period are locked in update mode, so the key matches the original
                // entry and its slot is overwritten. If the key is absent, nothing is replaced,
                // but the upload still runs.
                if (nNew != null) {
                    nowTargetInfo.getBsItems().set(nNew, bsItem);
                }
            }
            else {
                // In insert mode, an existing key means a reading already has that date, time and
                // period, so the send is refused before anything is added or uploaded.
                if(nNew != null) {
                    showAlertMessage("提示", "己有相同日期、時間、時段的資料");
                    return;
                }
                else {
                    nowTargetInfo.getBsItems().add(bsItem);
                }
            }

            // 上傳資料
            share.threeHypersHelper.uploadData();
        }
    };
    // 取消鍵
    private final View.OnClickListener msgCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In update mode the cancel button acts as delete.
            if(isUpdateMode) {  // 要執行刪除動作
                final BSItem msgItem = bsItem;
                // The key must be in the map: the Integer is unboxed into an int here, so a
                // missing key throws NullPointerException.
                final int nIndex = nowTargetInfo.getBsItemUniqueKeyMap().get(msgItem.toUniqueKey());

                // Converts the stored yyyyMMdd date into display form for the confirmation text.
                String strDate = DateTool.dateToString(DateTool.stringToDate(msgItem.getDate(), "yyyyMMdd"), "yyyy年MM月dd日");
                String content = String.format("請問是否確定刪除%s的血糖資訊?\n請注意，一旦刪除資料後就無法恢復，請小心使用本功能。", strDate);

                new AlertDialog.Builder(getActivity())
                        .setTitle("刪除紀錄")
                        .setMessage(content)
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 顯示等待中
                                ((DailyList)getActivity()).showLoading("","刪除資料中");
                                // nIndex is an int, so remove(int) runs and deletes by position,
                                // not by object.
                                nowTargetInfo.getBsItems().remove(nIndex);

                                // 上傳資料
                                share.threeHypersHelper.uploadData();

                            }
                        })
                        .setNegativeButton("取消",null)
                        .setCancelable(false)
                        .show();
            }
            else { // 按下取消鍵則回到list畫面
                // Resets the daily type to the list type only when it is one of the two form
                // types.
                if(((DailyList)getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebsinsert ||
                        ((DailyList)getActivity()).getCurrentDailyType() == DailyList.DailyType.dailytypebsupdate) {
                    ((DailyList) getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebs);
                }

                ImageButton dailyListInsertOrUpdate = DailyListBSUpdateOrInsertFragment.this.getActivity().findViewById(R.id.bt_dailyListInsertOrUpdate);
                // Reverses the toggle made when the form was opened from the list.
                dailyListInsertOrUpdate.setSelected(!dailyListInsertOrUpdate.isSelected());

                // 設定圖表鍵為未選取
                ImageButton showWebChartBtm = getActivity().findViewById(R.id.showWebChartBtm);
                showWebChartBtm.setSelected(false);

                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                // The new list fragment runs setup on resume, so it shows the current readings.
                DailyListBSFragment dailyListBSFragment = new DailyListBSFragment();
                fragmentTransaction.replace(R.id.replaceFragment, dailyListBSFragment);
                fragmentTransaction.commit();
            }
        }
    };
    /**
     * Only finds the views here. Filling them waits for onStart, which reads the arguments and the
     * shared target.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myFragmentView = inflater.inflate( R.layout.dailylist_bs_update_or_insert_fragment, null);
        bt_measureDate = myFragmentView.findViewById(R.id.bt_measureDate);
        bt_measureTime = myFragmentView.findViewById(R.id.bt_measureTime);
        bt_measurePeriod = myFragmentView.findViewById(R.id.bt_measurePeriod);
        edt_measureValue = myFragmentView.findViewById(R.id.edt_measureValue);
        bt_send = myFragmentView.findViewById(R.id.bt_send);
        bt_cancel = myFragmentView.findViewById(R.id.bt_cancel);
        return myFragmentView;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The share and target are read again on every start, before the early return below.
        share = (ApplicationShare) getActivity().getApplication();
        nowTargetInfo = share.threeHypersHelper.getNowSelectTarget();
        // The form is filled on the first start only, so a later start keeps what was entered.
        if (bsItem != null)
            return;

        Bundle info = getArguments();
        // Arguments are present only when the list's update button opened the form; without them
        // the form runs in insert mode.
        isUpdateMode = info != null;
        if(isUpdateMode) { // 修改模式
            // 修改現在的日誌類型
            ((DailyList)getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebsupdate);

            String jsonString = info.getString(BS_DATA);
            bsItem = new Gson().fromJson(jsonString, BSItem.class);
            // 修改畫面顯示
            bt_measureDate.setEnabled(false);
            bt_measureTime.setEnabled(false);
            bt_measurePeriod.setEnabled(false);
            bt_measureDate.setTextColor(ColorStateList.valueOf(Color.parseColor("#808080")));
            bt_measureTime.setTextColor(ColorStateList.valueOf(Color.parseColor("#808080")));
            bt_measurePeriod.setTextColor(ColorStateList.valueOf(Color.parseColor("#808080")));
            bt_send.setBackgroundResource(R.drawable.bloodsugar1000);
            // Update mode swaps in different send and cancel images, since cancel becomes delete
            // here.
            bt_cancel.setBackgroundResource(R.drawable.bloodsugar1100);
        }
        else { // 新增模式
            // 修改現在的日誌類型
            ((DailyList)getActivity()).setCurrentDailyType(DailyList.DailyType.dailytypebsinsert);

            bsItem = new BSItem();
        }

        // Buttons start from the item's own display values, so send reads them back unchanged if
        // no picker is used.
        bt_measureDate.setText(bsItem.toShowDate());
        bt_measureDate.setOnClickListener(dataInputDialogClick);
        bt_measureTime.setText(bsItem.toShowTime());
        bt_measureTime.setOnClickListener(dataInputDialogClick);
        // Setting targetPeriod from the item means send always has a period, even if the period
        // dialog is never opened.
        targetPeriod = DailyListBSFragment.BSMeasurePeriod.values()[bsItem.getPeriod()];
        bt_measurePeriod.setText(bsItem.toShowPeriod());
        bt_measurePeriod.setOnClickListener(dataInputDialogClick);

        // The value field is prefilled only when editing; insert starts empty, so send's empty
        // check applies.
        if(isUpdateMode)
            edt_measureValue.setText(String.valueOf(bsItem.getMeasureValue()));
        else
            edt_measureValue.setText("");

        bt_send.setOnClickListener(msgSendClick);
        bt_cancel.setOnClickListener(msgCancelClick);
    }
    /**
     * Same non-cancelable, single-button alert as in the list fragment.
     */
    private void showAlertMessage(final String title, final String msg)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNeutralButton("確定", null);
        dialog.setCancelable(false);
        dialog.show();
    }
}
