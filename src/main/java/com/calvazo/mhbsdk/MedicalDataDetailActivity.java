/*
 * Shows the medical data the user picked, one row per category, and drives the download flow from
 * there. onCreate reads a category list and a read-only flag from the intent extras, wires the
 * logout and download listeners, and renders the rows. The listeners reach the list, flag, Gson,
 * activity and request code through the package-level static accessors. The download outcome
 * arrives in onActivityResult. There the user either leaves the app or continues choosing, sees a
 * returned message, or the screen finishes. A back press finishes with result code 1.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.security.DialogHelper;
import com.calvazo.mhbsdk.domain.CategoryHelper;
import com.selvarel.core.FeistelCharCipher;

import java.util.Iterator;
import java.util.List;

public class MedicalDataDetailActivity extends AppCompatActivity {

    private TextView logoutView;
    private LinearLayout contentLayout;
    private RelativeLayout downloadButton;

    /**
     * Categories from the intent; stays null when extras are missing, so no rows render and the
     * download button builds no request.
     */
    List<MedicalInfoData> medicalDataList;
    /**
     * Created in onCreate; DownloadClickListener uses it to serialize the selection to JSON.
     */
    Gson gson;
    /**
     * Request code for DataChoiceActivity; onActivityResult ignores results under any other code.
     */
    static int downloadRequestCode = 5005;
    /**
     * Read from extras and false when they are absent; when true, the download selection omits
     * sub-categories.
     */
    boolean readOnly;
    /**
     * Set to this in onCreate and used as the context for dialogs, inflation and intents.
     */
    Activity activity;

    static int stateCounter = 1;
    static int stateIndex;
    /**
     * Key given to FeistelCharCipher in decryptString, which works on a fresh copy per call.
     */
    private static int[] decryptKey = {};
    private boolean hasAddedGroup = false;

    static {
        int i = 1 + 89;
        stateIndex = i % 128;
        if (i % 2 != 0) {
            int i1 = 28 / 0;
        }
    }

    /**
     * Accessors used by the click listeners.
     */
    static boolean isReadOnly(MedicalDataDetailActivity target) {
        int i1 = stateIndex + 111;
        stateCounter = i1 % 128;
        int i2 = i1 % 2;
        // Read by DownloadClickListener to choose between a selection with or without
        // sub-categories.
        boolean value = target.readOnly;
        if (i2 == 0) {
            ((MedicalDataDetailActivity) null).superHashCode();
            throw null;
        }
        return value;
    }

    static Activity getActivity(MedicalDataDetailActivity target) {
        int i1 = stateCounter;
        int i2 = i1 + 91;
        stateIndex = i2 % 128;
        // Context used by the listeners to start HomeActivity and DataChoiceActivity.
        Activity value = target.activity;
        int i4 = i1 + 33;
        stateIndex = i4 % 128;
        return value;
    }

    static Gson getGson(MedicalDataDetailActivity target) {
        int i1 = stateIndex;
        int i2 = i1 + 11;
        stateCounter = i2 % 128;
        Gson value = target.gson;
        int i4 = i1 + 31;
        stateCounter = i4 % 128;
        if (i4 % 2 == 0) {
            int i5 = 15 / 0;
        }
        return value;
    }

    static List getMedicalDataList(MedicalDataDetailActivity target) {
        int i1 = stateCounter + 31;
        int i2 = stateIndex = i1 % 128;
        // May be null when the activity had no extras; callers check null and size before use.
        List<MedicalInfoData> value = target.medicalDataList;
        int i4 = i2 + 65;
        stateCounter = i4 % 128;
        return value;
    }

    static int getDownloadRequestCode() {
        int i1 = stateIndex + 121;
        int i2 = stateCounter = i1 % 128;
        // Shared by the download launch and the request-code check in onActivityResult.
        int value = downloadRequestCode;
        int i5 = i2 + 1;
        stateIndex = i5 % 128;
        if (i5 % 2 != 0) {
            ((MedicalDataDetailActivity) null).superHashCode();
            throw null;
        }
        return value;
    }

    /**
     * Shows msg with the login-failed button text, with LoginFailedListener as the callback;
     * DownloadClickListener calls this when the session is no longer valid.
     */
    static void showLoginFailedDialog(MedicalDataDetailActivity target, String msg) {
        DialogHelper.showMessage(target.activity,
                                            msg,
                                            target.getString(R.string.nhisdk_login_failed_check),
                                            new LoginFailedListener(target));
        int i1 = stateCounter + 33;
        stateIndex = i1 % 128;
        if (i1 % 2 != 0) {
            throw null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity must be set before any listener fires, since the accessors hand it to intents
        // and dialogs.
        activity = this;
        gson = new Gson();
        Intent intent = getIntent();
        // Without extras the list stays null and readOnly stays false, leaving an empty screen.
        if (intent.getExtras() != null) {
            int _temp = stateCounter + 93;
            stateIndex = _temp % 128;
            int i = _temp % 2;
            // Both extra keys come from decryptString and are interned; the list is an unchecked
            // cast of the Serializable extra.
            medicalDataList = (List<MedicalInfoData>) getIntent().getExtras().getSerializable(MedicalDataDetailActivity.decryptString(new int[]{}, 22).intern());
            readOnly = getIntent().getExtras().getBoolean(MedicalDataDetailActivity.decryptString(new int[]{}, 26).intern());
        }
        setContentView(R.layout.activity_data_production_detail);
        logoutView = findViewById(R.id.nhisdk_data_logout);
        contentLayout = findViewById(R.id.nhisdk_data_production_detail_layout);
        downloadButton = findViewById(R.id.nhisdk_data_production_detail_download_btn);
        // Listeners are attached only after setContentView, so findViewById can resolve the views.
        logoutView.setOnClickListener(new LogoutClickListener(this));
        downloadButton.setOnClickListener(new DownloadClickListener(this));
        // Rows are rendered only for a non-empty list.
        if (medicalDataList != null && medicalDataList.size() > 0) {
            int i2 = stateIndex + 87;
            stateCounter = i2 % 128;
            int i = i2 % 2;
            this.renderDataGroups();
            if (i == 0) {
                ((MedicalDataDetailActivity) null).superHashCode();
                throw null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        int _temp = stateIndex + 59;
        stateCounter = _temp % 128;
        int i = _temp % 2;
        // Result code 1 is neither RESULT_OK nor RESULT_CANCELED, so the caller sees a back press
        // distinctly.
        this.setResult(1);
        this.finish();
        int i1 = stateIndex + 109;
        stateCounter = i1 % 128;
        int _temp2 = i1 % 2;
    }

    /**
     * 渲染數據群組.
     */
    private void renderDataGroups() {
        // Each category inflates one medical_data_detail_item row, titled with the category name
        // and filled with a description built from its history.
        for (MedicalInfoData data : this.medicalDataList) {
            LinearLayout layout = this.contentLayout;
            String ctgyName = data.getoCtgyName();
            List<MedicalDataHistory> historyList = data.getoDataHistory();
            Boolean isSelect = data.isAllSelect();
            LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
            View view = this.activity.getLayoutInflater().inflate(R.layout.medical_data_detail_item, null);
            LinearLayout itemLayout = view.findViewById(R.id.nhisdk_data_detail_item_layout);
            TextView titleView = view.findViewById(R.id.nhisdk_data_detail_item_title);
            TextView contentView = view.findViewById(R.id.nhisdk_data_detail_item_content);
            titleView.setText(ctgyName);
            String desc;
            int allDataShown;
            // Null or empty history gives an empty description, so the row is skipped below.
            if (historyList != null) {
                int i4 = stateCounter + 89;
                stateIndex = i4 % 128;
                int i5 = i4 % 2;
                if (historyList.size() > 0) {
                    Iterator<MedicalDataHistory> it = historyList.iterator();
                    desc = "";
                    // Counts history entries whose year is null or empty; the all-data text
                    // depends on it.
                    int emptyYearCount = 0;
                    while (it.hasNext()) {
                        int i8 = stateCounter + 53;
                        stateIndex = i8 % 128;
                        if (i8 % 2 != 0) {
                            it.next().getoYear();
                            ((MedicalDataDetailActivity) null).superHashCode();
                            throw null;
                        }
                        MedicalDataHistory history = it.next();
                        String year = history.getoYear();
                        if (year != null && !year.equals("")) {
                            int i11 = stateIndex + 111;
                            stateCounter = i11 % 128;
                            int _temp3 = i11 % 2;
                        } else {
                            emptyYearCount++;
                        }
                        // Checked months of every entry are concatenated with no separator in
                        // order: checked X and Y give XY.
                        if (history.getDataYearMonthList() != null && history.getDataYearMonthList().size() > 0) {
                            Iterator<DataYearMonth> it2 = history.getDataYearMonthList().iterator();
                            while (it2.hasNext()) {
                                int _temp4 = stateIndex + 107;
                                stateCounter = _temp4 % 128;
                                int i12 = _temp4 % 2;
                                DataYearMonth ym = it2.next();
                                if (ym.getCheck()) {
                                    desc = desc + ym.getYearMonth() + "";
                                }
                            }
                        }
                    }
                    // An all-selected category whose entries all lack a year shows the all-data
                    // text instead: two entries with empty years give emptyYearCount 2, equal to
                    // size 2.
                    if (isSelect) {
                        int i14 = stateIndex + 93;
                        stateCounter = i14 % 128;
                        int i13 = i14 % 2;
                        if (emptyYearCount == historyList.size()) {
                            int i15 = stateCounter + 109;
                            stateIndex = i15 % 128;
                            int i16 = i15 % 2;
                            desc = this.getString(R.string.nhisdk_data_production_detail_all_data);
                            allDataShown = 1;
                        } else {
                            allDataShown = 0;
                        }
                    } else {
                        allDataShown = 0;
                    }
                } else {
                    desc = "";
                    allDataShown = 0;
                }
            } else {
                desc = "";
                allDataShown = 0;
            }
            // item is desc with every @@ removed, the appended one included; the empty-string
            // replace changes nothing.
            String item = (desc + "@@").replace("", "").replace("@@", "");
            contentView.setText(item);
            itemLayout.setLayoutParams(lp);
            // Categories without selected months are skipped unless all data is shown
            if (allDataShown == 0) {
                int i19 = stateIndex + 7;
                stateCounter = i19 % 128;
                if (i19 % 2 == 0) {
                    TextUtils.isEmpty(item);
                    ((MedicalDataDetailActivity) null).superHashCode();
                    throw null;
                }
                // A row with an empty description is not added unless it shows the all-data text.
                if (TextUtils.isEmpty(item)) {
                    continue;
                }
            }
            if (!this.hasAddedGroup) {
                int i20 = stateIndex + 105;
                stateCounter = i20 % 128;
                this.hasAddedGroup = i20 % 2 != 0;
            }
            // Rows are appended to contentLayout in list order.
            layout.addView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the download request is handled here; other request codes just reach the
        // superclass.
        if (requestCode == downloadRequestCode) {
            // -1 is RESULT_OK: a dialog offers to leave the app or to continue choosing data.
            if (resultCode == -1) {
                DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Leaving goes through CategoryHelper.startActivityClosingApp with
                        // HomeActivity as the target.
                        CategoryHelper.startActivityClosingApp(
                                MedicalDataDetailActivity.getActivity(MedicalDataDetailActivity.this),
                                HomeActivity.class);
                    }
                };
                DialogInterface.OnClickListener callback1 = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Continuing returns RESULT_OK with isContinueChoiceData true to this
                        // screen's caller; this is the same flag the cancel branch below reads.
                        bundle.putBoolean("isContinueChoiceData", true);
                        intent.putExtras(bundle);
                        MedicalDataDetailActivity.this.setResult(-1, intent);
                        MedicalDataDetailActivity.this.finish();
                    }
                };
                DialogHelper.showDialog(this.activity,
                                               this.getString(R.string.nhisdk_data_download_dialog_msg),
                                               this.getString(R.string.nhisdk_data_download_dialog_logout_app),
                                               this.getString(R.string.nhisdk_data_download_dialog_continue),
                                               callback,
                                               callback1);
                int i18 = stateIndex + 11;
                stateCounter = i18 % 128;
                if (i18 % 2 == 0) {
                    throw null;
                }
            } else if (resultCode == 0) {
                // 0 is RESULT_CANCELED; the flag falls back to false when data or its extras are
                // missing.
                boolean isContinueChoiceData;
                if (data != null) {
                    int i7 = stateCounter + 121;
                    stateIndex = i7 % 128;
                    int i8 = i7 % 2;
                    if (data.getExtras() != null) {
                        isContinueChoiceData = data.getExtras().getBoolean("isContinueChoiceData", false);
                    } else {
                        isContinueChoiceData = false;
                    }
                } else {
                    isContinueChoiceData = false;
                }
                // Without the flag, the returned timeoutRtnMsg is shown, or an empty string when
                // data or extras are absent. OK then returns to HomeActivity with
                // FLAG_ACTIVITY_CLEAR_TOP. With the flag set, this screen stays open.
                if (!isContinueChoiceData) {
                    int i2 = stateIndex + 57;
                    stateCounter = i2 % 128;
                    boolean loginTimeout1 = i2 % 2 == 0;
                    String tmpString = "";
                    if (loginTimeout1) {
                        int i25 = 3 / 0;
                    }
                    if (data != null && data.getExtras() != null) {
                        tmpString = data.getExtras().getString("timeoutRtnMsg");
                    }
                    DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Context mActivity = MedicalDataDetailActivity.getActivity(MedicalDataDetailActivity.this);
                            Intent intent = new Intent();
                            intent.setClass(mActivity, HomeActivity.class);
                            intent.setFlags(67108864);
                            mActivity.startActivity(intent);
                        }
                    };
                    DialogHelper.showDialog(this.activity,
                                                   tmpString,
                                                   this.getString(R.string.nhisdk_data_production_dialog_ok),
                                                   callback);
                    return;
                }
            } else {
                // Any other result code just closes this screen.
                this.finish();
            }
        }
    }

    /**
     * Decodes an obfuscated string.
     *
     * @param result encoded data, two chars per int
     * @param length length of the decoded string
     * @return decoded string
     */
    private static String decryptString(int[] result, int length) {
        int i2 = stateCounter + 85;
        stateIndex = i2 % 128;
        char[] dst = i2 % 2 != 0 ? new char[3] : new char[4];
        // Output holds two chars per int of input, and length then trims it, so length must not
        // exceed twice result.length.
        char[] decrypted = new char[result.length << 1];
        int[] key = decryptKey.clone();
        // Each step reads two ints, splits each into its high and low 16-bit halves, and deciphers
        // those four chars with the copied key. The step then writes them to positions 2i to 2i+3.
        for (int i = 0; i < result.length; i = i + 2) {
            int i5 = stateIndex + 103;
            stateCounter = i5 % 128;
            int _temp = i5 % 2;
            dst[0] = (char) (result[i] >> 16);
            dst[1] = (char) (result[i]);
            dst[2] = (char) (result[i + 1] >> 16);
            dst[3] = (char) (result[i + 1]);
            FeistelCharCipher.encryptChars(dst, key, false);
            decrypted[i << 1] = dst[0];
            decrypted[(i << 1) + 1] = dst[1];
            decrypted[(i << 1) + 2] = dst[2];
            decrypted[(i << 1) + 3] = dst[3];
        }
        return new String(decrypted, 0, length);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
