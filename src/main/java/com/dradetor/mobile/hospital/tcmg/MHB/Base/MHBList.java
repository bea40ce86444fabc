/*
 * Shows an activity that lists the locally saved MHB files and lets the user generate a new file,
 * download it, or delete entries. onCreate configures the MHB client, wires the two buttons and
 * fills the list. The generate button clears the first saved entry after the user confirms, then
 * starts the SDK process. The fetch button takes the newest File_Ticket_ key from
 * SharedPreferences, hands it to fetchData and saves the returned stream through MHBHelper. After
 * each change, showData rebuilds the adapter so the list mirrors MHBHelper.getFileInfoList(), and
 * each failure ends in an alert dialog.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.Base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.calvazo.mhbsdk.MHB;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

public class MHBList extends CommonFunctionCallBackActivity {
    /**
     * Intent extra key under which the caller passes the MHBMenuType; onCreate reads it back with
     * getSerializableExtra.
     */
    public static final String MHBFunctionType = "MHB Function Type";
    private MHBMenuType functionType;


    private ListView base;

    private MHB mhb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title must be removed before super.onCreate and setContentView, because Android
        // rejects window feature requests once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mhb_list);
        ApplicationShare.getCommonList().setupTheme(this);


        Intent intent = getIntent();
        // If the caller put no extra, getSerializableExtra returns null and functionType stays
        // null.
        functionType = (MHBMenuType) intent.getSerializableExtra(MHBFunctionType);
        base = (ListView) findViewById(R.id.base);

        // A failed configure only prints the trace and leaves mhb null, so the generate and fetch
        // handlers then show an alert instead of calling mhb.
        try {
            mhb = MHB.configure(context, "YOUR_MHB_API_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageButton generateIB = (ImageButton)findViewById(R.id.generateIB);
        generateIB.setOnClickListener(generateIBClick);

        ImageButton fetchIB = (ImageButton)findViewById(R.id.fetchIB);
        fetchIB.setOnClickListener(fetchIBClick);

        // The privacy notice from assets appears in a non-cancelable dialog only when the shared
        // flag is false; its single button just dismisses it.
        if (!share.isShowMHBWarning()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            builder.setTitle("").setMessage(Html.fromHtml(getPrivacyString()))
                    .setNegativeButton("確定",null)
                    .setCancelable(false).show();
        }

        showData();
    }

    View.OnClickListener generateIBClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mhb == null) {
                CommonFunction.showAlertDialog(context,"","健保局服務初始化失敗，請稍後再試。");
                return;
            }
            // With nothing saved, the process starts at once; otherwise the user must confirm
            // first, because the old data is removed before generating.
            if (MHBHelper.getFileInfoList().isEmpty()) {
                gotoMHB();
            } else {
                new AlertDialog.Builder(context).setMessage("執行產製後會將現有的舊資料刪除，是否要繼續執行?")
                        .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the entry at index 0 is deleted, and if that deletion fails
                                // the process is not started.
                                MHBFileInfoItem temp = MHBHelper.getFileInfoList().get(0);
                                if (MHBHelper.deleteFileInfo(temp)) {
                                    // The list is refreshed before the SDK takes over, so it no
                                    // longer shows the deleted entry.
                                    showData();
                                    gotoMHB();
                                } else {
                                    CommonFunction.showAlertDialog(context,"","資料刪除失敗");
                                }
                            }
                        }).setNegativeButton("取消",null).setCancelable(false).show();
            }
        }
    };

    View.OnClickListener fetchIBClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mhb == null) {
                CommonFunction.showAlertDialog(context,"","健保局服務初始化失敗，請稍後再試。");
                return;
            }
            // Tickets are kept as key names in the preferences file named after the package; only
            // the keys are read here and the values are ignored.
            SharedPreferences sharedPref = getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
            Map<String, ?> keyMap = sharedPref.getAll();
            LinkedList<String> keyList = new LinkedList<>();

            // 收集所有 File_Ticket 開頭的鍵
            for (Map.Entry<String, ?> entry : keyMap.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith("File_Ticket_")) {
                    keyList.add(key);
                }
            }

            // 由大到小排序，取最新的 File_Ticket
            Collections.sort(keyList, new Comparator<String>() {
                @Override
                public int compare(String str1, String str2) {
                    // Swapping the arguments gives descending string order, e.g. File_Ticket_2
                    // sorts before File_Ticket_1; the comparison goes character by character, not
                    // by numeric value.
                    return str2.compareTo(str1);
                }
            });
            if (keyList.size() != 0) {
                // The key name itself, prefix included, is what gets passed to fetchData as the
                // ticket.
                String fileTicket = keyList.getFirst();
                mhb.fetchData(fileTicket, new MHB.FetchDataCallback() {
                    @Override
                    public void onFetchDataSuccess(FileInputStream fileInputStream, String fileWaterMark) {
                        // If the save fails, the list is left unchanged and an error alert is
                        // shown instead.
                        if (MHBHelper.saveToFile(fileInputStream,fileWaterMark)) {
                            showData();
                        } else {
                            CommonFunction.showAlertDialog(context,"","保存資料時發生錯誤");
                        }
                    }

                    @Override
                    public void onFetchDataFailure(String errorCode) {
                        // Unknown codes fall back to a generic network message, and the result
                        // gets a cannot-fetch prefix, e.g. code 204 becomes 無法取得資料，204-檔案尚未產製完成.
                        String errorMsg = getErrorMsgMap().get(errorCode);

                        if (errorMsg == null) errorMsg = "發生不明錯誤，可能是網路問題，請稍後在試。";
                        errorMsg = String.format(Locale.TAIWAN,"無法取得資料，%s", errorMsg);
                        CommonFunction.showAlertDialog(context,"",errorMsg);
                    }
                });
            } else {
                CommonFunction.showAlertDialog(context,"","沒有產製的資料，請先執行產製再下載。");
            }
        }
    };

    /**
     * Starts the SDK's file-generation process; callers must already have checked that mhb is
     * non-null. Exceptions from startProc are only printed, and the success callback is empty, so
     * the list is not refreshed here.
     */
    private void gotoMHB() {
        try {
            // The inherited share flag is set before startProc is called.
            share.setGotoNextPage(true);
            mhb.startProc(new MHB.StartProcCallback() {
                @Override
                public void onStartProcFailure(String errorCode) {
                    String errorMsg = getErrorMsgMap().get(errorCode);
                    if (errorMsg == null) errorMsg = "發生不明錯誤，可能是網路問題，請稍後在試。";
                    // Uses the same lookup and fallback as the fetch failure, but with a
                    // start-failed prefix.
                    errorMsg = String.format(Locale.TAIWAN,"健保局產製服務開啟失敗，%s", errorMsg);
                    CommonFunction.showAlertDialog(context,"",errorMsg);
                }

                @Override
                public void onStarProcSuccess() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The array only sets the row count and its elements stay null; getView reads each row from
     * MHBHelper.getFileInfoList() by position, so that list must not shrink between building the
     * adapter and drawing the rows. Calling this after each add or delete is what keeps the list
     * current.
     */
    private void showData() {
        String[] base1 = new String[MHBHelper.getFileInfoList().size()];
        MyCustomAdapter adapter = new MyCustomAdapter(context, R.layout.mhb_list_item, base1);
        base.setAdapter(adapter);
    }

    /*
        101 檔案數超過限制
        102	Api_Key 錯誤
        103	版本逾期
        201	儲存空間不足
        202	詢問間隔須多於 60 秒
        203	此 File_Ticket 已取檔完成，不可多次取檔
        204	檔案尚未產製完成
        205	取檔時 File_Ticket 不存在
        206	取檔時 File_Ticket 驗證失敗
     */
    private HashMap<String, String> getErrorMsgMap() {
        // The map is built anew on each call; keys are the three-digit codes as strings, keeping
        // the leading zero for 091 to 099, and each value repeats its code before the text.
        HashMap<String, String> result = new HashMap<>();
        result.put("101","101-檔案數超過限制");
        result.put("102","102-Api_Key 錯誤");
        result.put("103","103-版本逾期");
        result.put("201","201-儲存空間不足");
        result.put("202","202-詢問間隔須多於 60 秒");
        result.put("203","203-此 File_Ticket 已取檔完成，不可多次取檔");
        result.put("204","204-檔案尚未產製完成");
        result.put("205","205-取檔時 File_Ticket 不存在");
        result.put("206","206-取檔時 File_Ticket 驗證失敗");
        result.put("091","091-請使用 Activity Context");
        result.put("092","092-SDK (Android 版) 不可於 minSdkVersion23 以下之環境執行");
        result.put("093","093-Library 不提供被 Root 裝置使用");
        result.put("094","094-Library(dexguard-runtime.aar) 尚未匯入");
        result.put("095","095-發生系統資料處理異常，請洽健保署聯絡窗口");
        result.put("096","096-不支援模擬器開發使用");
        result.put("097","097-發生不可預期之錯誤，請洽健保署聯絡窗口");
        result.put("098","098-發生不可預期之錯誤，無網路可使用，請確認是否開啟");
        result.put("099","099-系統忙碌中，請稍後再試");
        return result;
    }

    /**
     * Ignores the strings it is given and binds each row to the MHBHelper entry at the same
     * position.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int resource, String[] base) {
            super(context, resource, base);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, since convertView is never reused.
            View rowItem = getLayoutInflater().inflate(R.layout.mhb_list_item, parent, false);
            MHBFileInfoItem temp = MHBHelper.getFileInfoList().get(position);

            TextView tempTV = (TextView) rowItem.findViewById(R.id.fileInfoTV);
            tempTV.setText(temp.getDisplayName());
            ImageButton clearIB = (ImageButton)rowItem.findViewById(R.id.deleteIB);
            // The item is stored on the button's tag, so the click handler deletes the entry this
            // row was drawn for rather than whatever sits at that position later.
            clearIB.setTag(temp);
            clearIB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MHBFileInfoItem tempMHBFileInfoItem = (MHBFileInfoItem)v.getTag();
                    new AlertDialog.Builder(context).setMessage(String.format(Locale.TAIWAN,"是否確定刪除%s這筆紀錄",tempMHBFileInfoItem.getDisplayName()))
                            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (MHBHelper.deleteFileInfo(tempMHBFileInfoItem)) {
                                        CommonFunction.showAlertDialog(context,"","資料刪除成功");
                                        // The success alert and the refresh happen only after
                                        // deleteFileInfo returns true.
                                        showData();
                                    } else {
                                        CommonFunction.showAlertDialog(context,"","資料刪除失敗");
                                    }
                                }
                            }).setNegativeButton("取消",null).setCancelable(false).show();
                }
            });
            return rowItem;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1002 is handled, by calling onUserLeaveHint directly; any other result
        // does nothing beyond the superclass call.
        if (resultCode == 1002) {
            onUserLeaveHint();
        }
    }

    /**
     * Reads the HTML asset line by line and joins the lines without separators, which
     * Html.fromHtml tolerates because it collapses whitespace. A read error is swallowed, so the
     * result may be partial or empty, and the reader is closed in finally either way.
     */
    private String getPrivacyString() {
        // 讀取 assets 中的隱私權說明
        StringBuilder privacyText = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // 取得assets目錄下的檔案名稱
            String fileName = "MHBPrivacy.html";
            bufferedReader = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                privacyText.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return privacyText.toString();
    }
}
