package com.calvazo.mhbsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvarel.core.BitShuffle;
import com.selvarel.core.IndexMath;
import com.calvazo.mhbsdk.adapter.MedicalDataExpandableAdapter;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.api.StringDecoder;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.network.NetworkUtil;
import com.calvazo.mhbsdk.security.DialogHelper;
import com.calvazo.mhbsdk.security.PasswordMasker;

import java.io.Serializable;
import java.util.AbstractMap;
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
        DialogHelper.buildMessageDialog(activity, message, getString(R.string.nhisdk_login_failed_check)).show();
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
        DialogHelper.showDialog(host.activity, host.getString(R.string.nhisdk_data_production_server_busy),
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
        DialogHelper.showDialog(host.activity, host.getString(R.string.nhisdk_data_production_dialog_no_data),
                host.getString(R.string.nhisdk_data_production_dialog_ok), listener);
    }

    /**
     * 顯示錯誤訊息，可重試或返回
     * @param message 顯示訊息文字
     */
    static void showRetryDialog(DataProductionActivity host, String message) {
        ErrorRetryListener retryListener = new ErrorRetryListener(host);
        ErrorBackListener backListener = new ErrorBackListener(host);
        DialogHelper.showDialog(host.activity, message, host.getString(R.string.nhisdk_data_production_re_try),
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
        DialogHelper.showDialog(host.activity, message, buttonText, new MessageDialogListener(host));
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        throw ((T) exception);
    }

    /**
     * 讀取醫療資料的回應
     */
    static final class MedicalDataCallback implements ApiRequest.ResultListener {
        // Counters woven into the control flow; their parity selects which branch runs.
        private static int branchState = 1;
        private static int branchSeed;
        private static long decodeKey = -8828275739740044438L;
        final /* synthetic */ DataProductionActivity host;

        MedicalDataCallback(DataProductionActivity dataProductionActivity) {
            this.host = dataProductionActivity;
        }

        @Override
        public final void onSuccess(String str) {
            try {
                AbstractMap parseJsonToMap = PasswordMasker.MaskedSequence.parseJsonToMap(str);
                if (((String) parseJsonToMap.get("")).equals(decodeString("").intern())) {
                    String str3 = (String) parseJsonToMap.get("oType");
                    boolean loadData = true;
                    if (str3 != null) {
                        int next = branchState + 1;
                        branchSeed = next % 128;
                        boolean isEmpty;
                        if (next % 2 == 0) {
                            isEmpty = str3.equals("");
                        } else {
                            isEmpty = str3.equals("");
                            // Always throws, sending this path to the error handler below.
                            int trap = 39 / 0;
                        }
                        if (!isEmpty) {
                            int turn = branchState + 23;
                            branchSeed = turn % 128;
                            if (turn % 2 == 0 && str3.equals("2")) {
                                loadData = false;
                                int step = branchSeed + 115;
                                branchState = step % 128;
                                this.host.clickCount++;
                                int limit = step % 2 == 0 ? 2 : 3;
                                if (this.host.clickCount >= limit) {
                                    this.host.progressDialog.dismiss();
                                    DataProductionActivity.showServerBusyDialog(this.host);
                                } else {
                                    this.host.timer.start();
                                    int last = branchState + 109;
                                    branchSeed = last % 128;
                                }
                            }
                        }
                    }
                    if (loadData) {
                        DataProductionActivity dataProductionActivity = this.host;
                        dataProductionActivity.medicalInfoList = (List) dataProductionActivity.gson.fromJson((String) parseJsonToMap.get("sub"), new MedicalInfoListToken(this).getType());
                        this.host.progressDialog.show();
                        new Thread(new DataLoadRunnable(this)).start();
                    }
                } else {
                    String str4 = (String) parseJsonToMap.get("rMsg");
                    DataProductionActivity dataProductionActivity = this.host;
                    dataProductionActivity.showErrorDialog(str4);
                    int last = branchSeed + 71;
                    branchState = last % 128;
                }
            } catch (Exception unused) {
                DataProductionActivity dataProductionActivity2 = this.host;
                DataProductionActivity.showRetryDialog(dataProductionActivity2, dataProductionActivity2.getString(R.string.nhisdk_error_code_095));
            }
            DataProductionActivity.updateButtonState(this.host);
        }

        @Override
        public final void onError() {
            int step = branchSeed + 87;
            branchState = step % 128;
            DataProductionActivity dataProductionActivity = this.host;
            DataProductionActivity.showRetryDialog(dataProductionActivity, dataProductionActivity.getString(R.string.nhisdk_error_code_099));
            int next = branchState + 77;
            branchSeed = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
        }

        // Decodes an obfuscated string constant.
        private static String decodeString(String s) {
            Object source = s;
            int step = branchState + 115;
            branchSeed = step % 128;
            if (s != null) {
                source = s.toCharArray();
                int next = branchSeed + 109;
                branchState = next % 128;
            }
            char[] chars = (char[]) source;
            char[] decoded = BitShuffle.unshuffle(decodeKey, chars);
            int after = branchState + 85;
            branchSeed = after % 128;
            for (int i = 4; i < decoded.length; i++) {
                decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeKey);
            }
            return new String(decoded, 4, decoded.length - 4);
        }
    }

    /**
     * 伺服器忙碌時，稍後再讀取一次
     */
    static final class LoadingTimer extends CountDownTimer {
        private DataProductionActivity activity;

        LoadingTimer(DataProductionActivity dataProductionActivity) {
            super(3500, 1000);
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onFinish() {
            this.activity.loadMedicalData();
        }

        @Override
        public final void onTick(long j) {
        }
    }

    /**
     * 登出，回到首頁
     */
    static final class LogoutClickListener implements View.OnClickListener {
        private DataProductionActivity activity;

        LogoutClickListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(View view) {
            Context context = this.activity.activity;
            Intent intent = new Intent();
            intent.setClass(context, HomeActivity.class);
            intent.setFlags(67108864);
            context.startActivity(intent);
        }
    }

    /**
     * 重新開啟就醫及資料說明
     */
    static final class NoteClickListener implements View.OnClickListener {
        private DataProductionActivity activity;

        NoteClickListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(View view) {
            this.activity.dataLoaded = true;
            DataProductionActivity.openDataNote(this.activity);
        }
    }

    /**
     * 全選
     */
    static final class AllCheckClickListener implements View.OnClickListener {
        private DataProductionActivity activity;

        AllCheckClickListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(View view) {
            this.activity.adapter.toggleSelectAll();
        }
    }

    /**
     * 確定，開啟選取資料明細
     */
    static final class MakeSureClickListener implements View.OnClickListener {
        // Counters woven into the control flow; their parity selects which branch runs.
        private static int branchState;
        private static int branchSeed = 1;
        private static char[] decodeAlphabet = {};
        private static char decodeKey = '\u0005';
        private DataProductionActivity activity;

        MakeSureClickListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(View view) {
            int step = branchState + 125;
            branchSeed = step % 128;
            if (this.activity.adapter != null && this.activity.adapter.getInfoList() != null) {
                if (DataProductionActivity.isNothingSelected(this.activity.adapter.getInfoList())) {
                    DataProductionActivity dataProductionActivity = this.activity;
                    DataProductionActivity.showMessage(dataProductionActivity, dataProductionActivity.getString(R.string.nhisdk_data_production_not_select_data), this.activity.getString(R.string.nhisdk_data_production_re_choice));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean(decodeString(26, (byte) 106, "").intern(), this.activity.adapter.isAllSelected());
                bundle.putSerializable(decodeString(22, (byte) 102, "").intern(), (Serializable) this.activity.adapter.getInfoList());
                Activity currentActivity = this.activity.activity;
                int requestCode = DataProductionActivity.REQUEST_CONTINUE;
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(currentActivity, MedicalDataDetailActivity.class);
                currentActivity.startActivityForResult(intent, requestCode);
            }
            int next = branchState + 3;
            branchSeed = next % 128;
            if (next % 2 == 0) {
                ((MakeSureClickListener) null).super$hashCode();
                throw null;
            }
        }

        // Decodes an obfuscated string constant, two characters at a time.
        private static String decodeString(int length, byte offset, String s) {
            Object source = s;
            int step = branchState + 41;
            branchSeed = step % 128;
            int index = 0;
            if (step % 2 == 0) {
                // Always throws.
                int trap = 36 / 0;
                if (s != null) {
                    source = s.toCharArray();
                }
            } else if (s != null) {
                source = s.toCharArray();
            }
            char[] chars = (char[]) source;
            char[] alphabet = decodeAlphabet;
            char key = decodeKey;
            char[] result = new char[length];
            if (length % 2 != 0) {
                length--;
                result[length] = (char) (chars[length] - offset);
                int next = branchState + 19;
                branchSeed = next % 128;
            }
            if (length > 1) {
                for (; index < length; index += 2) {
                    int current = branchState;
                    int next = current + 1;
                    branchSeed = next % 128;
                    char first = chars[index];
                    int pairIndex = index + 1;
                    char second = chars[pairIndex];
                    if (first == second) {
                        int bump = current + 79;
                        branchSeed = bump % 128;
                        result[index] = (char) (first - offset);
                        result[pairIndex] = (char) (second - offset);
                        current += 47;
                        branchSeed = current % 128;
                    } else {
                        int firstRow = IndexMath.row(first, key);
                        int firstColumn = IndexMath.column(first, key);
                        int secondRow = IndexMath.row(second, key);
                        int secondColumn = IndexMath.column(second, key);
                        if (firstColumn == secondColumn) {
                            int bump = branchSeed + 49;
                            branchState = bump % 128;
                            int shiftedFirst = IndexMath.shift(firstRow, key);
                            int shiftedSecond = IndexMath.shift(secondRow, key);
                            int firstCell = IndexMath.cellIndex(shiftedFirst, firstColumn, key);
                            int secondCell = IndexMath.cellIndex(shiftedSecond, secondColumn, key);
                            result[index] = alphabet[firstCell];
                            result[pairIndex] = alphabet[secondCell];
                        } else if (firstRow == secondRow) {
                            int bump = branchSeed + 37;
                            branchState = bump % 128;
                            int shiftedFirst = IndexMath.shift(firstColumn, key);
                            int shiftedSecond = IndexMath.shift(secondColumn, key);
                            int firstCell = IndexMath.cellIndex(firstRow, shiftedFirst, key);
                            int secondCell = IndexMath.cellIndex(secondRow, shiftedSecond, key);
                            result[index] = alphabet[firstCell];
                            result[pairIndex] = alphabet[secondCell];
                        } else {
                            int firstCell = IndexMath.cellIndex(firstRow, secondColumn, key);
                            int secondCell = IndexMath.cellIndex(secondRow, firstColumn, key);
                            result[index] = alphabet[firstCell];
                            result[pairIndex] = alphabet[secondCell];
                        }
                    }
                }
            }
            return new String(result);
        }

        private int super$hashCode() {
            return super.hashCode();
        }
    }

    /**
     * 伺服器忙碌：重試
     */
    static final class ServerBusyRetryListener implements DialogInterface.OnClickListener {
        private DataProductionActivity activity;

        ServerBusyRetryListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            this.activity.clickCount = 0;
            if (!(this.activity.progressDialog == null || this.activity.progressDialog.isShowing())) {
                this.activity.progressDialog.show();
            }
            this.activity.loadMedicalData();
        }
    }

    /**
     * 伺服器忙碌：返回
     */
    static final class ServerBusyBackListener implements DialogInterface.OnClickListener {
        private DataProductionActivity activity;

        ServerBusyBackListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            this.activity.finish();
        }
    }

    /**
     * 錯誤：重試
     */
    static final class ErrorRetryListener implements DialogInterface.OnClickListener {
        private DataProductionActivity activity;

        ErrorRetryListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            this.activity.clickCount = 0;
            this.activity.loadMedicalData();
        }
    }

    /**
     * 錯誤：返回
     */
    static final class ErrorBackListener implements DialogInterface.OnClickListener {
        private DataProductionActivity activity;

        ErrorBackListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            this.activity.finish();
        }
    }

    /**
     * 訊息：關閉
     */
    static final class MessageDialogListener implements DialogInterface.OnClickListener {
        private DataProductionActivity activity;

        MessageDialogListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    /**
     * 無資料：確定後返回
     */
    static final class NoDataConfirmListener implements DialogInterface.OnClickListener {
        private DataProductionActivity activity;

        NoDataConfirmListener(DataProductionActivity dataProductionActivity) {
            this.activity = dataProductionActivity;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            this.activity.finish();
        }
    }
}
