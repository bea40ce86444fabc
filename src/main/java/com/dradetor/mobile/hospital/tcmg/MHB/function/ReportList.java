/*
 * Shows the lab results in a health-bank file's r7 array in a WebView, and lets the user filter
 * them by test name. onCreate parses each r7 entry into a ReportData, collects the distinct names
 * for the picker, sorts the rows newest date first and renders all of them. A missing or empty r7
 * array leads to a dialog that closes the screen. Picking a name rebuilds HTML from the matching
 * rows, injects it into an asset template and loads it behind a loading cover that the WebView
 * client hides when the page finishes.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.MHB.Base.MHBFileInfoItem;
import com.dradetor.mobile.hospital.tcmg.MHB.Base.MHBHelper;
import com.dradetor.mobile.hospital.tcmg.MHB.data.ReportData;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.GetInternetDataCallBack;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportList extends CommonFunctionCallBackActivity implements GetInternetDataCallBack {

    /**
     * Base URL for the loaded HTML, so relative references in the template resolve against the
     * assets root, not the mhb folder the template sits in.
     */
    private final static String WebBaseUrl = "file:///android_asset/";
    private final static String WebBasePath = "mhb/";
    private ArrayList<ReportData> datas;
    /**
     * Picker entries, with the all-items label first and then the distinct test names in ascending
     * order; the dialog's which index points straight into this array.
     */
    private String[] allItemString;
    private TextView selectItemTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reportlist);
        ApplicationShare.getCommonList().setupTheme(this);

        Gson gson = new Gson();
        MHBFileInfoItem fileInfoItem = gson.fromJson(
                getIntent().getStringExtra("File Info Item"),
                MHBFileInfoItem.class
        );
        String fileString = MHBHelper.getFileContent(fileInfoItem);
        selectItemTextView = findViewById(R.id.normalValue);
        datas = new ArrayList<>();
        HashSet<String> set = new HashSet<>();
        try {
            JSONObject rootObject = new JSONObject(fileString);
            JSONObject myHealthBankObject = rootObject.getJSONObject("myhealthbank");
            JSONObject bdataObject = myHealthBankObject.getJSONObject("bdata");
            // Throws when bdata has no r7, and any entry lacking one of the four fields below
            // makes getString throw; both cases reach showNoData, the same as an empty array.
            JSONArray r7Array = bdataObject.getJSONArray("r7");
            for (int i = 0; i < r7Array.length(); i++) {
                JSONObject r7 = r7Array.getJSONObject(i);
                ReportData now = new ReportData();
                now.date = share.cf.getShowDate(r7.getString("r7.6"));
                now.name = r7.getString("r7.10");
                now.value = r7.getString("r7.11");
                now.reference = r7.getString("r7.12");
                set.add(now.name);
                datas.add(now);
            }
            LinkedList<String> strings = new LinkedList<>(set);
            Collections.sort(strings);
            strings.addFirst("全部項目");
            allItemString = strings.toArray(new String[0]);
            if (datas.size() > 0) {
                // Dates are compared as strings, newest first, so the order follows the text form
                // that getShowDate returns; rows with equal dates fall back to name order.
                Collections.sort(datas, new Comparator<ReportData>() {
                    @Override
                    public int compare(ReportData o1, ReportData o2) {
                        int dateCompare = o2.date.compareTo(o1.date);
                        if (dateCompare == 0) {
                            return o1.name.compareTo(o2.name);
                        } else {
                            return dateCompare;
                        }
                    }
                });
                // The first entry is always the all-items label, so the screen opens with every
                // row shown.
                showSelectItem(strings.getFirst());
            } else {
                showNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showNoData();
        }
    }

    private void showNoData() {
        // Confirming sets the shared page flag and closes this screen.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("");
        dialog.setMessage("您所選的檔案內沒有檢驗相關資訊(R7)，請重新選擇檔案");
        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share.setGotoNextPage(true);
                finish();
            }
        });
        dialog.show();
    }

    public void showSelectItemOnClick(View sender) {
        CommonList.showItemsDialog(context, "請選擇要顯示的項目", allItemString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share.cf.nslog(allItemString[which]);
                selectItemTextView.setText(allItemString[which]);
                showSelectItem(allItemString[which]);
            }
        });
    }
    /**
     * Builds the HTML by concatenating the rows' toHtmlString output in their sorted order; a name
     * that matches nothing still loads the template with an empty body.
     */
    private void showSelectItem(String item) {
        showCover("", "載入中");
        StringBuilder stringBuilder = new StringBuilder();
        if (item.equals("全部項目")) {
            for (ReportData data : datas) {
                stringBuilder.append(data.toHtmlString());
            }
        } else {
            for (ReportData data : datas) {
                if (data.name.equals(item)) {
                    stringBuilder.append(data.toHtmlString());
                }
            }
        }
        startLoadWeb(stringBuilder.toString());
    }

    // ---------- WebViewClient ----------

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the cover that showSelectItem showed before loading.
            hideCover();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load clicked links itself instead of handing them
            // to another app.
            return false;
        }
    }

    // ---------- START TO LOAD WEB ----------

    private void startLoadWeb(String needReplace) {
        String htmlString = CommonFunction.loadStringFromAssets(context, WebBasePath + "mhb_report.html");
        // String.replace swaps every occurrence of the ##myData## marker, so the template must
        // contain it for any rows to appear.
        htmlString = htmlString.replace("##myData##", needReplace);
        WebView webBase = (WebView) findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        webBase.getSettings().setJavaScriptEnabled(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        webBase.getSettings().setDisplayZoomControls(false);
        webBase.setWebViewClient(new MyWebViewClient());
        // Loading the text with a file asset base URL, rather than as bare data, lets the template
        // reach bundled scripts and styles.
        webBase.loadDataWithBaseURL(WebBaseUrl, htmlString, "text/html", "UTF-8", null);
    }

    @Override
    public void getMessageFromSubClass(int msg) {

    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle msg) {

    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray msg) {

    }
}
