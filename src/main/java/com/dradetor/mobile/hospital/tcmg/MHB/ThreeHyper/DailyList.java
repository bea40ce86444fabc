/*
 * Runs the daily-record screen for one selected record target, swapping blood sugar, blood
 * pressure and BMI list, edit and web-chart fragments into R.id.replaceFragment. onCreate and
 * onActivityResult pick the target from the user info held by the shared ThreeHypersHelper, then
 * reloadTarget shows a progress dialog and asks the helper for that target's data. The getData
 * reply handled in getMessageFromSubClassByBundle(JSONArray) is parsed into the target by
 * initTargetData, and showNextPage then redraws the list for the current category.
 * currentDailyType is the state that every button handler, the back key and showNextPage read to
 * decide which fragment to show next.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BMI.DailyListBMIFragment;
import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BMI.DailyListBMIUpdateOrInsertFragment;
import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BP.DailyListBPFragment;
import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BP.DailyListBPUpdateOrInsertFragment;
import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BS.DailyListBSFragment;
import com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper.BS.DailyListBSUpdateOrInsertFragment;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.ThreeHypersHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackFragmentActivity;
import com.dradetor.mobile.library.common.GetInternetDataCallBack;
import com.dradetor.mobile.library.data.ThreeHyper.BMIItem;
import com.dradetor.mobile.library.data.ThreeHyper.BPItem;
import com.dradetor.mobile.library.data.ThreeHyper.BSItem;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON replies come in through getMessageFromSubClassByBundle(JSONArray), and callBackFunction
 * takes one of the fragment codes 8013, 8016 or 8019 and swaps in the matching list fragment.
 */
public class DailyList extends CommonFunctionCallBackFragmentActivity implements
        GetInternetDataCallBack {
    /**
     * The activity itself, used to build dialogs and handed to the helper so its work is tied to
     * this screen.
     */
    private final Context context = this;
    // 目前選取的目標
    private TargetInfo nowSelectTarget;
    /**
     * The progress dialog most recently shown by reloadTarget or showLoading; cancel,
     * dismissLoading, the back key and the JSON callback all dismiss only this one.
     */
    private ProgressDialog pd;
    /**
     * The tab button drawn as selected; every tab switch clears it before selecting the new one,
     * so only one of BS, BP and BMI stays highlighted.
     */
    private View lastPressView;
    private View currentPressButton;
    //目前的列表索引，預設為0
    private int currentListViewPosition;
    // 目前每日記錄類型
    private DailyType currentDailyType;

    /**
     * Each category has a list state, an insert state, an update state and a web-chart state; the
     * handlers group them by category so any state leads back to that category's list.
     */
    public enum DailyType {
        dailytypebs(0),
        dailytypebsinsert(1),
        dailytypebsupdate(2),
        dailytypebp(3),
        dailytypebpupdate(4),
        dailytypebpinsert(5),
        dailytypebmi(6),
        dailytypebmiupdate(7),
        dailytypebmiinsert(8),
        dailytypebsweb(9),
        dailytypebpweb(10),
        dailytypebmiweb(11);

        private final int value;
        private DailyType(int value) {
            this.value = value;
        }
        /**
         * Returns the number passed to the constructor; the twelve constants each carry a
         * different number from 0 to 11.
         */
        public int getValue() {
            return value;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dailylist);
        ApplicationShare.getCommonList().setupTheme(this);
        share = ((ApplicationShare) this.getApplication());
        // The helper is built only when absent; logout sets it to null, so the next visit after a
        // logout starts with a fresh one.
        if (share.threeHypersHelper == null) {
            share.threeHypersHelper = new com.dradetor.mobile.library.SubFunction.ThreeHypersHelper(context);
        }

        // Points the existing helper at this activity before any of its user info is read or
        // requests are sent.
        share.threeHypersHelper.changParentFunction(context);
        share.threeHypersHelper.setCurrentFragmentActivity(this);
        // With no default target the first target is taken here, and the search below keeps that
        // choice because equals against null matches no target.
        if (share.threeHypersHelper.getNowUserInfo().getDefault_target() == null) {
            nowSelectTarget = share.threeHypersHelper.getNowUserInfo().getTargets().get(0);
        }

        // Finds the target whose number equals the stored default, e.g. targets numbered A1 and B2
        // with default B2 select the second one.
        boolean isFound = false;
        if (share.threeHypersHelper.getNowUserInfo().getTargets() != null) {
            for (TargetInfo target : share.threeHypersHelper.getNowUserInfo().getTargets()) {
                if (target.getNo().equals(share.threeHypersHelper.getNowUserInfo().getDefault_target())) {
                    nowSelectTarget = target;
                    isFound = true;
                    break;
                }
            }
        }
        if (!isFound) {
            // 沒找到，則顯示第一個
            nowSelectTarget = share.threeHypersHelper.getNowUserInfo().getTargets().get(0);
        }

        // The blood sugar tab starts selected, in step with reloadTarget setting currentDailyType
        // to the blood sugar list.
        ImageButton btm = (ImageButton) this.findViewById(R.id.ib_BS);
        btm.setSelected(true);
        lastPressView = btm;
        reloadTarget();
    }

    /* 顯示網頁圖表 */
    public void dailyListShowWebChart(View view) {

        // The button's selected flag means the chart is showing: a selected button goes back to
        // the list, an unselected one shows ShowWebChatFragment, and the flag is then flipped.
        // Each block sets currentDailyType to a value of its own category, so at most one block
        // runs per click. In insert or update states no block matches and the click does nothing.
        // A category with an empty item list returns early without switching.
        if (currentDailyType == DailyType.dailytypebs
                || currentDailyType == DailyType.dailytypebsweb) {
            currentDailyType = DailyType.dailytypebsweb;
            if (nowSelectTarget.getBsItems().isEmpty()) {
                return;
            }
            // Example: first press on the blood sugar list finds the flag false, shows the chart
            // and sets the flag; a second press finds it true and returns to the list.
            if (view.isSelected()) {
                currentDailyType = DailyType.dailytypebs;
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBSFragment());
                ft2.commit();
            } else {
                currentDailyType = DailyType.dailytypebsweb;
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new ShowWebChatFragment());
                ft2.commit();
            }
            view.setSelected(!view.isSelected());
        }
        if (currentDailyType == DailyType.dailytypebp || currentDailyType == DailyType.dailytypebpweb) {
            if (nowSelectTarget.getBpItems().isEmpty()) {
                return;
            }
            if (view.isSelected()) {
                currentDailyType = DailyType.dailytypebp;
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBPFragment());
                ft2.commit();
            }else{
                currentDailyType = DailyType.dailytypebpweb;
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new ShowWebChatFragment());
                ft2.commit();
            }

            view.setSelected(!view.isSelected());
        }
        if (currentDailyType == DailyType.dailytypebmi || currentDailyType == DailyType.dailytypebmiweb) {
            if (nowSelectTarget.getBmiItems().isEmpty()) {
                return;
            }
            if (view.isSelected()) {
                currentDailyType = DailyType.dailytypebmi;
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBMIFragment());
                ft2.commit();
            }else{
                currentDailyType = DailyType.dailytypebmiweb;
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new ShowWebChatFragment());
                ft2.commit();
            }

            view.setSelected(!view.isSelected());
        }
    }

    /* 改變目標按鍵 */
    public void changeTarget(View view) {
        // The dialog lists every target's name plus one extra last entry for adding a new target.
        final ArrayList<TargetInfo> targetInfoList = share.threeHypersHelper.getNowUserInfo().getTargets();
        // One slot longer than the target list; with 3 targets the array has 4 entries and index 3
        // is the add entry.
        final String[] targetItem = new String[targetInfoList.size() + 1];

        for (int i = 0; i < targetInfoList.size(); ++i) {
            targetItem[i] = targetInfoList.get(i).getName();
        }
        targetItem[targetInfoList.size()] = "新增紀錄對象";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("請選擇紀錄對象");
        builder.setItems(targetItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Indexes below the list size are real targets; the only other index is the add
                // entry.
                if (which < targetInfoList.size()) {
                    nowSelectTarget = targetInfoList.get(which);
                    // Storing the chosen number as the default makes the next onCreate open the
                    // same target.
                    share.threeHypersHelper.getNowUserInfo().setDefault_target(nowSelectTarget.getNo());
                    share.threeHypersHelper.writeUserInfo(share.threeHypersHelper.getNowUserInfo());
                    reloadTarget();
                } else {
                    Intent i = new Intent(DailyList.this,
                            ThreeHyperCreateNewTarget.class);
                    // The result comes back to onActivityResult, which does not check the request
                    // code and reacts only to RESULT_OK.
                    startActivityForResult(i, 1);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /* 登出按鍵 */
    public void logout(View v) {
        // Asks for confirmation; only the positive button clears the stored user info and leaves.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle("確認");
        alert.setMessage("請問是否確定要登出?登出後需要再次輸入帳號、密碼才可再次使用本功能。");
        alert.setPositiveButton("確定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // 選確認則
                            share.threeHypersHelper.cleanThreeHyperUserInfo();
                            // Dropping the helper makes onCreate build a new one on the next visit
                            // instead of reusing the cleared one.
                            share.threeHypersHelper = null;
                            // goBack finishes the activity from a list or chart state; from an
                            // insert or update state it redraws the category list instead.
                            goBack();
                        }
                    }
                });
        alert.setNegativeButton("取消", null);
        alert.show();
    }

    /* 新增或更新按鍵 */
    public void dailyListInsertOrUpdateClick(View view) {
        // Toggles between a category's list and its edit fragment, with the button's selected flag
        // meaning the editor is showing. currentDailyType is not changed here, so exactly one
        // block can match per click. Any of the four states of a category counts as that category.
        if (currentDailyType == DailyType.dailytypebs
                || currentDailyType == DailyType.dailytypebsupdate
                || currentDailyType == DailyType.dailytypebsinsert
                || currentDailyType == DailyType.dailytypebsweb) {
            if (view.isSelected()) {
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBSFragment());
                ft2.commit();
            } else {
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBSUpdateOrInsertFragment());
                ft2.commit();
            }
            view.setSelected(!view.isSelected());
        }
        if (currentDailyType == DailyType.dailytypebp
                || currentDailyType == DailyType.dailytypebpupdate
                || currentDailyType == DailyType.dailytypebpinsert || currentDailyType == DailyType.dailytypebpweb) {
            if (view.isSelected()) {
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBPFragment());
                ft2.commit();
            }else{
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBPUpdateOrInsertFragment());
                ft2.commit();
            }
            view.setSelected(!view.isSelected());
        }
        if (currentDailyType == DailyType.dailytypebmi
                || currentDailyType == DailyType.dailytypebmiupdate
                || currentDailyType == DailyType.dailytypebmiinsert || currentDailyType == DailyType.dailytypebmiweb) {
            if (view.isSelected()) {
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBMIFragment());
                ft2.commit();
            }else{
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBMIUpdateOrInsertFragment());
                ft2.commit();
            }

            view.setSelected(!view.isSelected());
        }
    }

    /**
     * The null and isShowing checks let this be called whether or not a dialog was ever shown.
     */
    void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Run from the progress dialogs' cancel listeners; the argument is ignored and only the dialog
     * is dismissed.
     */
    protected void cancel(boolean b) {
        dismissProgressDialog(pd);
    }

    /**
     * While the progress dialog is showing, back only dismisses it. Otherwise back or home goes
     * through goBack, and the key code is swapped for KEYCODE_0 so the superclass does not run its
     * own back handling on top of goBack.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (pd != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && pd.isShowing()) {
                pd.dismiss();
            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_HOME) {
                goBack();
                keyCode = KeyEvent.KEYCODE_0;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_HOME) {
                goBack();
                keyCode = KeyEvent.KEYCODE_0;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-points the helper at this activity before reading its user info, since another
        // activity has been in front.
        share.threeHypersHelper.changParentFunction(context);

        // Only RESULT_OK re-selects the stored default target and reloads; any other result keeps
        // the current target and fragment.
        switch (resultCode) {
            case Activity.RESULT_OK:

                // Same search as in onCreate: the stored default target, or the first target if no
                // number matches.
                boolean isFound = false;
                if (share.threeHypersHelper.getNowUserInfo().getTargets() != null) {
                    for (TargetInfo target : share.threeHypersHelper.getNowUserInfo().getTargets()) {
                        if (target.getNo().equals(share.threeHypersHelper.getNowUserInfo().getDefault_target())) {
                            nowSelectTarget = target;
                            isFound = true;
                            break;
                        }
                    }
                }

                if (!isFound) {
                    // 沒找到，則顯示第一個
                    nowSelectTarget = share.threeHypersHelper.getNowUserInfo().getTargets().get(0);
                }
                reloadTarget();
                break;
        }
    }

    /**
     * List and chart states leave the activity. Insert and update states return to their
     * category's list by resetting currentDailyType and asking callBackFunction for that list,
     * e.g. dailytypebpupdate becomes dailytypebp with code 8016.
     */
    private void goBack() {
        if (currentDailyType == DailyType.dailytypebs || currentDailyType == DailyType.dailytypebp ||
                currentDailyType == DailyType.dailytypebmi ||
                currentDailyType == DailyType.dailytypebsweb ||
                currentDailyType == DailyType.dailytypebpweb ||
                currentDailyType == DailyType.dailytypebmiweb) {
            finish();
        } else {
            switch (currentDailyType) {
                case dailytypebsinsert:
                case dailytypebsupdate:
                    currentDailyType = DailyType.dailytypebs;
                    callBackFunction(8013);
                    break;
                case dailytypebpinsert:
                case dailytypebpupdate:
                    currentDailyType = DailyType.dailytypebp;
                    callBackFunction(8016);
                    break;
                case dailytypebmiinsert:
                case dailytypebmiupdate:
                    currentDailyType = DailyType.dailytypebmi;
                    callBackFunction(8019);
                    break;

            }
        }
    }

    // 血糖、血壓、BMI 按鈕的點選事件
    public void onClick(View v) {
        showCover("","載入中");
        currentPressButton = v;

        if (lastPressView != null) {

            lastPressView.setSelected(false);
        }
        currentPressButton.setSelected(true);
        lastPressView = currentPressButton;
        // Each newly chosen list starts from position 0 rather than the previous list's position.
        currentListViewPosition = 0;
        int id = v.getId();
        if (id == R.id.ib_BS) {
            // 切換顯示血糖列表
            currentDailyType = DailyType.dailytypebs;
            callBackFunction(8013);
        } else if (id == R.id.ib_BP) {
            // 切換顯示血壓列表
            currentDailyType = DailyType.dailytypebp;
            callBackFunction(8016);
        } else if (id == R.id.ib_BMI) {
            // 切換顯示BMI列表
            currentDailyType = DailyType.dailytypebmi;
            callBackFunction(8019);
        }
    }

    @Override
    public void callBackFunction(int fragment) {
        hideCover();
        ((ImageButton) findViewById(R.id.bt_dailyListInsertOrUpdate)).setSelected(false);
        ((ImageButton) findViewById(R.id.showWebChartBtm)).setSelected(false);
        switch (fragment) {
            case 8013:
                FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
                ft2.replace(R.id.replaceFragment, new DailyListBSFragment());
                ft2.commit();
                break;
            case 8016:
                FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
                ft3.replace(R.id.replaceFragment, new DailyListBPFragment());
                ft3.commit();
                break;
            case 8019:
                FragmentTransaction ft4 = getSupportFragmentManager().beginTransaction();
                ft4.replace(R.id.replaceFragment, new DailyListBMIFragment());
                ft4.commit();
                break;
        }
    }

    /**
     * Callback hooks that this screen ignores.
     */
    @Override
    public void getMessageFromSubClass(int resultID) {

    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle resultBundle) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Each element's "fu" field names the request it answers: getData parses the data and redraws,
     * saveData only redraws, and any other name is skipped. A JSONException on one element stops
     * the rest of the array and is only printed.
     */
    @Override
    public void getMessageFromSubClassByBundle(JSONArray resultArray) {

        dismissProgressDialog(pd);
        try {
            for (int i2 = 0; i2 < resultArray.length(); i2++) {

                final JSONObject jsono = resultArray.getJSONObject(i2);
                String function = jsono.getString("fu");

                switch (function) {
                    case "getData":

                        initTargetData(jsono);
                        showNextPage();
                        break;
                    case "saveData":
                        showNextPage();
                        break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCurrentListViewPosition() {
        return currentListViewPosition;
    }

    public void setCurrentListViewPosition(int currentListViewPosition) {
        this.currentListViewPosition = currentListViewPosition;
    }

    public DailyType getCurrentDailyType() {
        return currentDailyType;
    }

    public void setCurrentDailyType(DailyType currentDailyType) {
        this.currentDailyType = currentDailyType;
    }

    /* 將jsono取出來的資料放到targetinfo */
    public void initTargetData(JSONObject jsono) throws JSONException {
        // 有狀態欄位才處理回傳資料
        if (jsono.has("status")) {
            Gson gson = new Gson();
            if (jsono.getInt("status") != 0) {
                CommonFunction.showAlertDialog(context, "",
                        "發生不明錯誤，請重新再試，謝謝。");
            } else {
                JSONArray answerList = jsono.getJSONArray("answerList");
                for (int i = 0; i < answerList.length(); i++) {
                    JSONObject each = answerList.getJSONObject(i);
                    if (each.has("bs")) {
                        // getString gives the field's JSON text, which Gson reads as a list of
                        // items through the TypeToken; Gson builds an ArrayList for a List type,
                        // which is what the ArrayList assignment relies on.
                        ArrayList<BSItem> bsItems = gson.fromJson(
                                each.getString("bs"),
                                new TypeToken<List<BSItem>>() {
                                }.getType());
                        nowSelectTarget.setBsItems(bsItems);

                    }
                    if (each.has("bp")) {
                        ArrayList<BPItem> bpItems = gson.fromJson(
                                each.getString("bp"),
                                new TypeToken<List<BPItem>>() {
                                }.getType());
                        nowSelectTarget.setBpItems(bpItems);

                    }
                    if (each.has("bmi")) {
                        ArrayList<BMIItem> bmiItems = gson.fromJson(
                                each.getString("bmi"),
                                new TypeToken<List<BMIItem>>() {
                                }.getType());
                        nowSelectTarget.setBmiItems(bmiItems);
                    }
                }
            }
        }
        // Runs in every case, even on an error status, so the helper always holds the current
        // target object.
        share.threeHypersHelper.setNowSelectTarget(nowSelectTarget);
    }

    // 重新設定目標
    private void reloadTarget() {
        // 等待取回資料
        pd = ProgressDialog.show(this, "", String.format(
                "載入 %s 的每日記錄資訊中", nowSelectTarget.getName()), true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        cancel(true);
                    }
                });
        Button btm = (Button) findViewById(R.id.targetNameBtm);
        btm.setText(nowSelectTarget.getName());
        btm.setTextSize(20);
        // Names longer than 10 characters drop to size 12, e.g. a 12-character name is shown at 12
        // and an 8-character one stays at 20.
        if (nowSelectTarget.getName().length() > 10) {
            btm.setTextSize(12);
        }
        // 將目前每日記錄類型成為血糖記錄
        currentDailyType = DailyType.dailytypebs;
        if (lastPressView != null) {

            lastPressView.setSelected(false);
        }
        currentPressButton = findViewById(R.id.ib_BS);
        currentPressButton.setSelected(true);
        lastPressView = currentPressButton;

        // 取回選取目標的資料
        pd.setCanceledOnTouchOutside(false);
        // The dialog can be cancelled with the back key but not by touching outside it.
        share.threeHypersHelper.getTargets(nowSelectTarget.getNo());
    }

    /* 都取得資料後進入下一個頁面 */
    public void showNextPage() {
        // 依目前類型重新顯示列表
        switch (currentDailyType) {
            case dailytypebsinsert:
            case dailytypebsupdate:
            case dailytypebs:
            case dailytypebsweb:
                currentDailyType = DailyType.dailytypebs;
                callBackFunction(8013);
                break;
            case dailytypebpinsert:
            case dailytypebpupdate:
            case dailytypebp:
            case dailytypebpweb:
                currentDailyType = DailyType.dailytypebp;
                callBackFunction(8016);
                break;
            case dailytypebmiinsert:
            case dailytypebmiupdate:
            case dailytypebmi:
            case dailytypebmiweb:
                currentDailyType = DailyType.dailytypebmi;
                callBackFunction(8019);
                break;
        }
        //為了要關閉進度動畫
        dismissLoading();
    }

    /**
     * Public so other code can show the same cancelable progress dialog; it replaces pd, and a
     * back-key cancel dismisses it through cancel.
     */
    public void showLoading(String title, String msg) {
        pd = ProgressDialog.show(this, title, msg, true, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        cancel(true);
                    }
                });
        pd.setCanceledOnTouchOutside(false);
    }

    /**
     * Same null and showing checks as dismissProgressDialog, applied to the current pd.
     */
    public void dismissLoading() {
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

}
