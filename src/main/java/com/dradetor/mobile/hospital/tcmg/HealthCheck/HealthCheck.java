/*
 * Drives the health-club screen: a list of check-up plans, a booking form and a member-only report
 * page, switched by tab buttons through showPage. onCreate shows a cover and asks the shared
 * HealthCheckHelper for plan data, and getHealthCheckDidFinish hides it and opens the booking tab
 * once data arrives. showPDF opens a plan's PDF in HealthCheckDetail, downloading it first when no
 * local copy exists. sendBookingMessage checks the form fields and hands them to
 * HealthCheckHelper.booking, whose result comes back in afterBookingDidFinish. The list adapter,
 * HealthCheckHelper and the booking-plan selector report back through the Callback interfaces this
 * activity implements.
 */
package com.dradetor.mobile.hospital.tcmg.HealthCheck;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.SubFunction.GetHealthCheckFile;
import com.dradetor.mobile.library.SubFunction.HealthCheckHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.InputHelper;
import com.dradetor.mobile.library.data.HealthCheckItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class HealthCheck extends CommonFunctionCallBackActivity implements HealthCheckHelper.Callback,
        HealthCheckAdapter.Callback,
        HealthCheckPlanSelectAdapter.Callback {

    /**
     * Kept as a field so the anonymous listeners and runnables below can reach the activity as a
     * Context.
     */
    private final Context context = this;
    private RecyclerView base;
    private HealthCheckAdapter listAdapter;
    private RecyclerView selectBase;
    private HealthCheckPlanSelectAdapter selectAdapter;
    private View bookingView;
    private WebView webView;
    private ApplicationShare share;
    /**
     * View id of the tab button now selected; showPage compares against it so that pressing the
     * current tab again does nothing.
     */
    private int nowShowIndex;
    private int width;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.health_check_list);
        ApplicationShare.getCommonList().setupTheme(this);

        share = (ApplicationShare) getApplication();
        base = findViewById(R.id.base);
        webView = findViewById(R.id.webView);
        bookingView = findViewById(R.id.booking);
        selectBase = bookingView.findViewById(R.id.selectBase);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        base.setLayoutManager(llm);
        llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        selectBase.setLayoutManager(llm);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;

        showCover("健康會所", "健檢方案資訊載入中，請稍候");

        // The helper lives on the Application object, so a later instance of this activity reuses
        // it rather than building a new one.
        if ( share.healthCheckHelper == null ) {
            share.healthCheckHelper = new HealthCheckHelper(context);
        }
        // Loading starts only after the cover is shown; getHealthCheckDidFinish hides the cover
        // when the helper reports back.
        share.healthCheckHelper.startToGetData(context);
        // The booking view must already be found above, because this fills its buttons.
        autoFillUserInfo();
        setupWebView();
    }

    /**
     * Deselects the previous tab button, selects the pressed one and shows the matching panel;
     * findViewById returns null for the -1 or 0 index used before any tab was chosen, hence the
     * null check.
     */
    public void showPage(View v) {
        int id = v.getId();
        if (nowShowIndex != id) {
            ImageButton ib = findViewById(nowShowIndex);
            if (ib != null) {
                ib.setSelected(false);
            }

            nowShowIndex = v.getId();
            ImageButton toShow = (ImageButton) v;
            toShow.setSelected(true);
            switch ( nowShowIndex ) {
                // Opens the health-club link outside the app, then switches to the booking tab by
                // recursion, so this tab never stays selected.
                case R.id.healthcheck01:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(share.getMemoList.getMemoItem().getHealthclub()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    showPage(findViewById(R.id.healthcheck02));
                    break;
                case R.id.healthcheck02:
                    base.setVisibility(View.GONE);
                    bookingView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    getHealthPlan(null);
                    break;
                // The report page needs a member ID number, so a guest gets a notice and is sent
                // back to the booking tab instead.
                case R.id.healthcheck03:
                    if ( MemberManager.getInstance().isLogin() ) {
                        base.setVisibility(View.GONE);
                        bookingView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        startLoadingWebView();
                    }
                    else {
                        ShowAlertDialog("健康會所", "健檢報告需要登入會員才可使用。");
                        showPage(findViewById(R.id.healthcheck02));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void getHealthCheckDidFinish(boolean isSuccess) {
        hideCover();
        if ( isSuccess ) {
            // A successful load with an empty list still counts as a failure for the user, and
            // both failure dialogs leave the screen via backToMenu.
            if ( share.healthCheckHelper.getHealthCheckList().size() > 0 ) {
                // Resetting the index guarantees that showPage's "same tab" check passes and the
                // booking panel is shown even if that id was current already.
                nowShowIndex = -1;
                showPage(findViewById(R.id.healthcheck02));
            }
            else {
                ShowAlertDialogReturn("健康會所", "查無健檢方案資訊項目，請稍候再試");
            }
        }
        else {
            ShowAlertDialogReturn("健康會所", "健檢方案資訊載入項目錯誤，請稍候再試");
        }
    }

    /**
     * Posted to the UI thread so helper callbacks may call it from any thread; pressing the button
     * returns to the menu.
     */
    private void ShowAlertDialogReturn(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                ad.setTitle(title);
                ad.setMessage(message);
                ad.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToMenu();
                    }
                });
                ad.show();
            }
        });
    }

    /**
     * Same as ShowAlertDialogReturn but the button only closes the dialog, leaving the user on
     * this screen.
     */
    private void ShowAlertDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                ad.setTitle(title);
                ad.setMessage(message);
                ad.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ad.show();
            }
        });
    }

    public void showData(ArrayList<HealthCheckItem> healthCheckList, int width) {
        listAdapter = new HealthCheckAdapter(context, healthCheckList, width);
        base.setAdapter(listAdapter);
    }

    @Override
    public void notifyDataSetChanged() {
        // Called by the adapter after a row is toggled; listAdapter is set only by showData, so
        // this must not run before the list has been shown.
        listAdapter.notifyDataSetChanged();
    }

    public void showPDF(View v) {
        // The tag is the row position the adapter stores on each row's buttons, and it indexes the
        // helper's list directly.
        int index = Integer.parseInt(v.getTag().toString());
        HealthCheckItem item = share.healthCheckHelper.getHealthCheckList().get(index);
        String fileName = item.getPaf();

        // The adapter looks for cached images in the same files/healthcheck folder.
        String path = getFilesDir().getAbsolutePath() + "/healthcheck/";
        String filePath = path + fileName;
        if ( new File(filePath).exists() ) {
            gotoDetailPage(item.getTitle(), filePath);
        }
        else {
            showCover("健康會所", "健檢方案下載中，請稍候再試");
            // A failed download leaves no detail page open; hideCover runs after either outcome.
            new GetHealthCheckFile().getData(path, fileName, new GetHealthCheckFile.Callback() {
                @Override
                public void getHealthCheckFileDidFinish(boolean result) {
                    if ( result ) {
                        gotoDetailPage(item.getTitle(), filePath);
                    }
                    else {
                        ShowAlertDialog("健康會所", "檔案下載發生錯誤，請稍後再試");
                    }
                    hideCover();
                }
            });
        }
    }

    private void gotoDetailPage(String title, String filePath) {
        Intent intent = new Intent();
        intent.putExtra(HealthCheckDetail.TITLE_STRING, title);
        intent.putExtra(HealthCheckDetail.FILE_PATH, filePath);
        intent.setClass(context, HealthCheckDetail.class);
        // The request code 0 is fixed, so a result coming back cannot be told apart from another
        // request by code.
        startActivityForResult(intent, 0);
    }

    private void autoFillUserInfo() {
        // Guests keep the form empty; members get name, phone and email filled in, and the phone
        // goes into the mobile field.
        if ( MemberManager.getInstance().isLogin() ) {
            MemberItem member = MemberManager.getInstance().getMemberItem();

            Button name = bookingView.findViewById(R.id.booking_name);
            name.setText(member.getName());

            Button mobile = bookingView.findViewById(R.id.booking_mobile);
            mobile.setText(member.getPhone());

            Button mail = bookingView.findViewById(R.id.booking_mail);
            mail.setText(member.getEmail());
        }
    }

    public void getHealthPlan(View w) {
        afterSelectPlan(-1);
    }

    @Override
    public void afterSelectPlan(int tag) {
        share.healthCheckHelper.resetSelectStatus();
        Button title = bookingView.findViewById(R.id.idInputArea_booking_title);
        title.setText("請輸入下列資訊");
        selectBase.setVisibility(View.GONE);
    }

    public void inputDataDialog(View w) {
        // Tags 3001 to 3005 are the same tags sendBookingMessage looks up, so each case edits one
        // field of the booking form.
        int value = Integer.parseInt(w.getTag().toString());
        switch ( value ) {
            case 3001: {
                InputHelper.getInstance().inputText(context, (Button)w, "請輸入姓名", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String value) {
                        button.setText(value);
                    }
                });
                break;
            }
            case 3002: {
                InputHelper.getInstance().inputText(context, (Button)w, "請輸入聯絡電話", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String value) {
                        button.setText(value);
                    }
                });
                break;
            }
            case 3003: {
                InputHelper.getInstance().inputText(context, (Button)w, "請輸入聯絡手機電話", 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String value) {
                        button.setText(value);
                    }
                });
                break;
            }
            case 3004: {
                InputHelper.getInstance().inputText(context, (Button)w, "請輸入Mail", 50, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String value) {
                        button.setText(value);
                    }
                });
                break;
            }
            case 3005: {
                // The date is picked from a fixed list, not typed, so its text is always one of
                // the offered dates.
                askExpectedDate();
                break;
            }
        }
    }

    public void sendBookingMessage(View w) {

        Button plan = bookingView.findViewWithTag("3000");
        Button name = bookingView.findViewWithTag("3001");
        Button phone = bookingView.findViewWithTag("3002");
        Button mobile = bookingView.findViewWithTag("3003");
        Button mail = bookingView.findViewWithTag("3004");
        Button date = bookingView.findViewWithTag("3005");

        HashMap<String, String> userInput = new HashMap<>();
        String hint = "";
        // Checks run in order and only the first failure is shown; for example a filled name with
        // both phone and mobile empty gives the phone hint even if the date is also empty. Email
        // and plan are never required.
        if ( TextUtils.isEmpty(name.getText().toString()) ) {
            hint = "請輸入姓名";
        }
        else if ( TextUtils.isEmpty(phone.getText().toString()) && TextUtils.isEmpty(mobile.getText().toString()) ) {
            hint = "至少需要輸入聯絡電話或是手機其中一項";
        }
        else if ( TextUtils.isEmpty(date.getText().toString()) ) {
            hint = "請選擇方便健檢的時間";
        }

        if ( hint.length() > 0 ) {
            CommonFunction.showAlertDialog(context, "輸入錯誤", hint);
            return;
        }

        // From here on the cover stays up until afterBookingDidFinish hides it.
        showCover("健檢預約", "健檢預約進行中，請稍候");
        if ( MemberManager.getInstance().isLogin() ) {
            MemberItem member = MemberManager.getInstance().getMemberItem();
            // Guests book with an empty ID number instead of a missing key, so the map always
            // holds the same seven keys.
            userInput.put("idno", member.getIdNo());
        }
        else {
            userInput.put("idno", "");
        }
        userInput.put("name", name.getText().toString());
        userInput.put("plan", plan.getText().toString());
        // Each optional field maps to its text, or to "" when empty.
        if ( TextUtils.isEmpty(phone.getText().toString()) ) {
            userInput.put("phone", "");
        }
        else {
            userInput.put("phone", phone.getText().toString());
        }
        if ( TextUtils.isEmpty(mobile.getText().toString()) ) {
            userInput.put("mobile", "");
        }
        else {
            userInput.put("mobile", mobile.getText().toString());
        }
        if ( TextUtils.isEmpty(mail.getText().toString()) ) {
            userInput.put("email", "");
        }
        else {
            userInput.put("email", mail.getText().toString());
        }
        if ( TextUtils.isEmpty(date.getText().toString()) ) {
            userInput.put("expectedDate", "");
        }
        else {
            userInput.put("expectedDate", date.getText().toString());
        }
        // The selected zone from the shared CommonList is sent with the form.
        int selectZone = ApplicationShare.getCommonList().getSelectZone();
        HealthCheckHelper.booking(selectZone, userInput, this);
    }

    @Override
    public void afterBookingDidFinish(boolean success) {
        hideCover();
        // Success leaves the screen through ShowAlertDialogReturn; failure keeps the form filled
        // so the user can retry.
        if ( success ) {
            ShowAlertDialogReturn("健康會所", "預約完成，請您耐心等候，我們將有專人與您聯絡。");
        }
        else {
            ShowAlertDialog("健康會所", "預約發生錯誤，請稍後再試");
        }
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits the report page to the screen width, and zoom
        // works by pinch only because the on-screen controls are hidden.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // MyWebViewClient keeps links inside this view and covers the screen while each page
        // loads.
        webView.setWebViewClient(new MyWebViewClient());
    }

    private void startLoadingWebView() {
        // Called only after showPage has checked the login, so a member item is expected here.
        MemberItem mItem = MemberManager.getInstance().getMemberItem();
        byte[] data = mItem.getIdNo().getBytes(StandardCharsets.UTF_8);
        // Base64.DEFAULT ends its output with a newline, which trim removes; for example an ID of
        // "A1" gives bytes 0x41 0x31, encoded as "QTE=".
        String encode = Base64.encodeToString(data, Base64.DEFAULT).trim();
        String url = String.format("https://health-report.example/ReportAll.aspx?Token=%s", encode);
        webView.loadUrl(url);
    }

    private void askExpectedDate() {
        // The dates are copied into an array because the dialog takes a String[] and the click
        // index which points into the same array; an empty list gives an empty dialog.
        String[] items = new String[share.getMemoList.getMemoItem().getHealthCheckDate().size()];
        for ( int i = 0; i < share.getMemoList.getMemoItem().getHealthCheckDate().size(); i ++ ) {
            items[i] = share.getMemoList.getMemoItem().getHealthCheckDate().get(i);
        }
        CommonList.showItemsDialog(context, "請選擇方便健檢的時間", items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                share.cf.nslog(items[which]);
                Button date = findViewById(R.id.booking_date);
                date.setText(items[which]);
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start, including redirects and links followed inside the view, shows the
            // cover again, and onPageFinished hides it.
            showCover("健康會所", "載入中...");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideCover();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the new address itself instead of handing it
            // to another app.
            return false;
        }
    }
}
