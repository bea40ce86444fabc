package com.calvazo.mhbsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.adapter.MedicalDataExpandableAdapter;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.api.StringDecoder;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.security.DialogHelper;
import com.calvazo.mhbsdk.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 資料製作LIST頁
 */
public class DataProductionActivity extends AppCompatActivity {

    /**
     * 就醫及資料說明頁 Request CODE
     */
    static int REQUEST_CHOICE_DATA = 5003;

    /**
     * 繼續製作或結束 Request CODE
     */
    static int REQUEST_CONTINUE = 5004;

    private TextView logoutText;
    private RelativeLayout noteButton;

    /**
     * 計數
     */
    int clickCount = 0;

    /**
     *  按鈕 確定
     */
    RelativeLayout makeSureButton;

    /**
     * 按鈕 確定文字物件
     */
    TextView makeSureText;

    /**
     * 按鈕 全選
     */
    RelativeLayout allCheckButton;
    /**
     * 按鈕 全選文字物件
     */
    TextView allCheckText;

    /**
     * 就醫資料列表
     */
    ExpandableListView listView;
    MedicalDataExpandableAdapter adapter;
    /**
     * 就醫清單資料
     */
    List<MedicalInfoData> medicalInfoList;

    /**
     * 目前activity
     */
    Activity activity;
    /**
     * Gson
     */
    Gson gson;

    /**
     * 讀取資料中Dialog
     */
    ProgressDialog progressDialog;

    /**
     * Timer
     */
    CountDownTimer timer;


    /**
     * 已執行過讀取資料
     */
    boolean dataLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        gson = new Gson();
        setContentView(R.layout.activity_data_production);

        logoutText = findViewById(R.id.nhisdk_data_logout);
        allCheckButton = findViewById(R.id.nhisdk_data_production_all_check_btn);
        allCheckText = findViewById(R.id.nhisdk_data_production_all_check_txt);
        noteButton = findViewById(R.id.nhisdk_data_production_note_btn);
        makeSureButton = findViewById(R.id.nhisdk_data_production_make_sure_btn);
        makeSureText = findViewById(R.id.nhisdk_data_production_make_sure_btn_txt);
        listView = findViewById(R.id.expandable_list_view);

        logoutText.setOnClickListener(new LogoutClickListener(this));

        allCheckButton.setOnClickListener(new AllCheckClickListener(this));

        noteButton.setOnClickListener(new NoteClickListener(this));

        makeSureButton.setOnClickListener(new MakeSureClickListener(this));

        timer = new LoadingTimer(this);

        dataLoaded = false;

        // 就醫及資料說明
        Intent intent = new Intent();
        intent.setClass(activity, DataNoteActivity.class);
        activity.startActivityForResult(intent, DataProductionActivity.REQUEST_CHOICE_DATA);
    }


    private static char[] ciphertextTable = {};

    /**
     * 依參數由字元表解碼字串
     */
    private static String decodeString(String encoded, int[] params, boolean reverse) {
        try {
            byte[] flags = (byte[]) (encoded!=null?encoded.getBytes("ISO-8859-1"): (Object) null);
            int offset = params[0];
            int length = params[1];
            int subtract = params[2];
            int rotation = params[3];
            char[] table = ciphertextTable;
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            char[] buffer;
            if(flags != null) {
                buffer = new char[length];
                char previous = 0;

                for(int index = 0; index < length; ++index) {
                    if (flags[index] == 1) {
                        buffer[index] = (char)((chars[index] << 1) + 1 - previous);
                    } else {
                        buffer[index] = (char)((chars[index] << 1) - previous);
                    }

                    previous = buffer[index];
                }

                chars = buffer;
            }

            if(rotation > 0) {
                buffer = new char[length];
                System.arraycopy(chars, 0, buffer, 0, length);
                int split = length - rotation;
                System.arraycopy(buffer, 0, chars, split, rotation);
                System.arraycopy(buffer, rotation, chars, 0, split);
            }

            if(reverse) {
                buffer = new char[length];

                for(int index = 0; index < length; ++index) {
                    buffer[index] = chars[length - index - 1];
                }

                chars = buffer;
            }

            if(subtract > 0) {
                for(int index = 0; index < length; ++index) {
                    chars[index] -= params[2];
                }
            }

            String result = new String(chars);
            return result;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * 讀取醫療資料
     */
    final void loadMedicalData() {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            showErrorDialog(getString(R.string.msg_no_network));
            return;
        }

        // 讀取醫療資料
        HashMap<String, String> paramMap = new HashMap<>(MHB.params);
        paramMap.put(decodeString("\u0001\u0001\u0001\u0001\u0001\u0001",new int[]{},true).intern(), MHB.baseUrl);
        paramMap.put(decodeString("",new int[]{},false).intern(), MHB.appSecret);

        ApiRequest.sendRequest(activity, StringDecoder.medicalDataApi, paramMap, new MedicalDataCallback(DataProductionActivity.this),
                ApiRequest.HttpConnectType.HTTP_POST, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 就醫及資料說明，選取資料
        if (requestCode == REQUEST_CHOICE_DATA) {

            if (!dataLoaded) {
                // 讀取中
                progressDialog = ProgressDialog.show(activity, null,
                        getString(R.string.nhisdk_data_production_producing_wait), true);

                // 讀取資料
                loadMedicalData();
            }
        } else if (requestCode == REQUEST_CONTINUE) {
            // 繼續製作或結束
            if (resultCode == RESULT_OK) {

                boolean isContinueChoiceData = (data != null && data.getExtras() != null) ?
                        data.getExtras().getBoolean("isContinueChoiceData", false) : false;

                if (!isContinueChoiceData) {
                    setResult(RESULT_OK);
                    activity.finish();
                }
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                activity.finish();
            }
        }
    }

    /**
     * 顯示錯誤訊息
     * @param message 顯示訊息文字
     */
    final void showErrorDialog(String message) {
        DialogHelper.createMessageDialog(activity, message, getString(R.string.nhisdk_login_failed_check)).show();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 顯示伺服器忙碌，可重試或返回
     */
    static void showServerBusyDialog(DataProductionActivity host) {
        ServerBusyRetryListener retryListener = new ServerBusyRetryListener(host);
        ServerBusyBackListener backListener = new ServerBusyBackListener(host);
        DialogHelper.showTwoButtonDialog(host.activity, host.getString(R.string.nhisdk_data_production_server_busy),
                host.getString(R.string.nhisdk_data_production_re_try),
                host.getString(R.string.nhisdk_data_production_back), retryListener, backListener);
    }

    /**
     * 建立就醫資料列表並更新全選按鈕
     */
    static void setupAdapter(DataProductionActivity host) {
        host.adapter = new MedicalDataExpandableAdapter(host.activity, host.medicalInfoList, host.allCheckText);
        host.listView.setAdapter(host.adapter);
        if (host.adapter.isAllSelected()) {
            host.allCheckText.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            host.allCheckText.setTextColor(host.activity.getResources().getColor(android.R.color.white));
            return;
        }
        host.allCheckText.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
        host.allCheckText.setTextColor(host.activity.getResources().getColor(android.R.color.darker_gray));
    }

    /**
     * 顯示無資料
     */
    static void showNoDataDialog(DataProductionActivity host) {
        NoDataConfirmListener listener = new NoDataConfirmListener(host);
        DialogHelper.showOneButtonDialog(host.activity, host.getString(R.string.nhisdk_data_production_dialog_no_data),
                host.getString(R.string.nhisdk_data_production_dialog_ok), listener);
    }

    /**
     * 顯示錯誤訊息，可重試或返回
     * @param message 顯示訊息文字
     */
    static void showRetryDialog(DataProductionActivity host, String message) {
        ErrorRetryListener retryListener = new ErrorRetryListener(host);
        ErrorBackListener backListener = new ErrorBackListener(host);
        DialogHelper.showTwoButtonDialog(host.activity, message, host.getString(R.string.nhisdk_data_production_re_try),
                host.getString(R.string.nhisdk_data_production_back), retryListener, backListener);
    }

    /**
     * 依是否有就醫清單資料啟用或停用按鈕
     */
    static void updateButtonState(DataProductionActivity host) {
        List<MedicalInfoData> list = host.medicalInfoList;
        if (list != null && list.size() > 0) {
            host.allCheckButton.setEnabled(true);
            host.allCheckText.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            host.allCheckText.setTextColor(host.activity.getResources().getColor(android.R.color.white));
            host.makeSureButton.setEnabled(true);
            host.makeSureText.setBackgroundResource(R.drawable.bg_bottom_btn_right);
            return;
        }
        host.allCheckButton.setEnabled(false);
        host.allCheckText.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
        host.allCheckText.setTextColor(host.activity.getResources().getColor(android.R.color.darker_gray));
        host.makeSureButton.setEnabled(false);
        host.makeSureText.setBackgroundResource(R.drawable.bg_bottom_btn_right_enable);
    }

    /**
     * 開啟就醫及資料說明
     */
    static void openDataNote(DataProductionActivity host) {
        Activity activity = host.activity;
        Intent intent = new Intent();
        intent.setClass(activity, DataNoteActivity.class);
        activity.startActivityForResult(intent, REQUEST_CHOICE_DATA);
    }

    /**
     * 是否未選取任何資料
     */
    static boolean isNothingSelected(List<MedicalInfoData> list) {
        if (list != null && list.size() > 0) {
            int checkedCount = 0;
            for (MedicalInfoData data : list) {
                if (data.getoDataHistory() == null || data.getoDataHistory().size() <= 0) {
                    continue;
                }
                if (data.isAllSelect()) {
                    return false;
                }
                for (MedicalDataHistory history : data.getoDataHistory()) {
                    if (history.getDataYearMonthList() != null && history.getDataYearMonthList().size() > 0) {
                        for (DataYearMonth month : history.getDataYearMonthList()) {
                            if (month.getCheck()) {
                                checkedCount++;
                                break;
                            }
                        }
                    }
                }
            }
            return checkedCount == 0;
        }
        return true;
    }

    /**
     * 顯示訊息
     */
    static void showMessage(DataProductionActivity host, String message, String buttonText) {
        DialogHelper.showMessageDialog(host.activity, message, buttonText, new MessageDialogListener(host));
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        throw ((T) exception);
    }
}
