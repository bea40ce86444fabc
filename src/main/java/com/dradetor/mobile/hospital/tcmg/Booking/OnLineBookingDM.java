/*
 * Shows a dialog-style screen with an HTML page from the starting intent and a dismissible text
 * message above it. onCreate puts the message into the HTML, sets up the WebView and loads the
 * page. A loading cover stays up until the nested WebViewClient reports that the page has
 * finished. Closing goes through dismissMyself, which returns result code AfterShowDMDown to the
 * caller and sets the shared flag to move on to the next page.
 */
package com.dradetor.mobile.hospital.tcmg.Booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class OnLineBookingDM extends CommonFunctionCallBackActivity {

    /**
     * Intent extra keys. Both extras are required: onCreate calls replace on the HTML and passes
     * the message in as the replacement.
     */
    public static final String GetDMHtmlData = "DM Html Data";
    public static final String GetDMMessageData = "DM Message Data";
    private ImageButton dismissMessage;
    private TextView messageTV;

    /**
     * Result code set by dismissMyself, so the calling activity can tell the screen was closed
     * through its dismiss action.
     */
    public static final int AfterShowDMDown = 9998;
    private WebView webBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fm_webview_dialog);
        // The cover goes up before loading starts and is removed only in
        // MyWebViewClient.onPageFinished, so it covers the whole page load.
        showCover("", "");
        String message = getIntent().getStringExtra(GetDMMessageData);
        // Every occurrence of the placeholder FM_Message_value in the HTML is replaced by the
        // message text, so the same message appears both in the page and in messageTV.
        String patientDataString = getIntent().getStringExtra(GetDMHtmlData).replace("FM_Message_value", message);
        
        dismissMessage = (ImageButton) findViewById(R.id.dismissMessage);
        messageTV = (TextView) findViewById(R.id.message);
        messageTV.setText(message);
                
        webBase = (WebView) findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        webBase.getSettings().setJavaScriptEnabled(true);
        
        /* 以合適螢幕方式顯示 (非常重要) 「需搭配 WebSetting setLoadWithOverviewMode: true」*/
        webBase.getSettings().setUseWideViewPort(true);
        
        /* 以整個網頁顯示內容調整好適合尺寸 (非常重要) 「需搭配 WebSetting UseWideViewPort: true」 */
        webBase.getSettings().setLoadWithOverviewMode(true);
        
        /* 開啟縮放功能 */
        webBase.getSettings().setSupportZoom(true);
        
        /* 開啟內建縮放控制 */
        webBase.getSettings().setBuiltInZoomControls(true);
        
        /* 隱藏縮放按鈕 */
        webBase.getSettings().setDisplayZoomControls(false);
        
        /*自己的WebViewClient處理網頁內的連結，不會再跳到外部瀏覽器*/ 
        webBase.setWebViewClient(new MyWebViewClient());
        
        // The base URL makes relative links and resources in the in-memory HTML resolve against
        // that directory.
        webBase.loadDataWithBaseURL("https://www.clinic.example/register/DM/", patientDataString, "text/html", "UTF-8", "");
        
    }
    
    /**
     * Keeps link navigation inside the WebView and ties the loading cover to page completion.
     */
    private class MyWebViewClient extends WebViewClient{
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            // Removes the cover shown in onCreate. This runs for each finished load, including
            // links followed inside the WebView.
            hideCover();
        }
        
        // 顯示Html憑證問題
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String message=""; // SSL憑證問題訊息
            
            // Only the primary error chooses the text; any other error code gets the generic
            // message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message="取得的網頁憑證是不被信任(SSL_UNTRUSTED)";
                    break;
                case SslError.SSL_EXPIRED:
                    message="取得的網頁憑證已經失效(SSL_EXPIRED)";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message="取得的網頁憑證與主機名稱不符(SSL_IDMISMATCH).";
                    break;
                    
                default:
                    message="取得的網頁憑證發生問題";
                    break;
            }
            message += " 仍要繼續嗎??";
            
            builder.setTitle("SSL憑證問題");
            builder.setMessage(message);
            
            builder.setPositiveButton("繼續載入", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            
            builder.setNegativeButton("取消載入", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // Returning false lets the WebView load every clicked URL itself instead of passing it
            // to another app.
            return false;
        }
        
    }
    
    /**
     * Hides only the message bar and its dismiss button; the WebView stays visible.
     */
    public void hideMessage(View view){
        dismissMessage.setVisibility(View.GONE);
        messageTV.setVisibility(View.GONE);
    }
    
    public void dismissMyself(View view) {

        // The result code is set before finish so the caller receives AfterShowDMDown.
        setResult(AfterShowDMDown);
        share.setGotoNextPage(true);
        finish();
        
    }
}
