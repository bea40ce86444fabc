/*
 * Shows a fixed web address in a WebView behind a loading cover that stays until a page finishes
 * loading. MyWebViewClient keeps ordinary links inside the view but passes tel: links to the app's
 * phone-call helper. backToMenu steps back through web history before leaving.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class WebTH extends CommonFunctionCallBackActivity {

    private WebView webBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.webth);

        showCover("","載入中...");
        webBase = (WebView) findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        webBase.getSettings().setJavaScriptEnabled(true);
        webBase.getSettings().setUseWideViewPort(true);
        webBase.getSettings().setLoadWithOverviewMode(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        webBase.getSettings().setDisplayZoomControls(false);
        webBase.setWebViewClient(new MyWebViewClient());
        webBase.loadUrl("https://www.clinic.example/th/index.php/main/index");
    }

    // webview callback
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The scheme is stripped and surrounding spaces trimmed, so "tel: 123 " becomes "123".
            // Returning true stops the WebView from trying to load the tel: address itself.
            if (url.startsWith("tel:")) {
                url = url.replace("tel:","").trim();
                share.cf.callThePhone(context,url,"金色年代");
                return true;
            }
            return false;
        }
        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            hideCover();
        }
    }

    /**
     * Each back press while history exists shows the cover again, and onPageFinished hides it once
     * the earlier page loads. With no history left, the base class's menu return runs.
     */
    @Override
    protected void backToMenu() {
        if(webBase.canGoBack()) {
            showCover("","載入中...");
            webBase.goBack();
        }
        else {
            super.backToMenu();
        }
    }

}
