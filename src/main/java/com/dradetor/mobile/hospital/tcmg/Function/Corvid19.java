/*
 * Shows a web page whose URL comes from the shared common list in a full-screen WebView, with a
 * cover shown until loading finishes. onCreate configures zoom, wide viewport and JavaScript, then
 * loads the page. The nested client hides the cover after each page finishes, and backToMenu goes
 * back through the WebView history before deferring to the base class.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class Corvid19 extends CommonFunctionCallBackActivity {
    private WebView webBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since the platform refuses window feature requests
        // once the content view exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        ApplicationShare.getCommonList().setupTheme(this);

        showCover("", "載入中...");
        webBase = (WebView)findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        webBase.getSettings().setJavaScriptEnabled(true);
        webBase.getSettings().setUseWideViewPort(true);
        webBase.getSettings().setLoadWithOverviewMode(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        webBase.getSettings().setDisplayZoomControls(false);
        webBase.setWebViewClient(new MyWebViewClient());
        webBase.loadUrl(ApplicationShare.getCommonList().getCorvid19WebUrl());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideCover();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // false lets the WebView load the link itself, so navigation stays inside this screen.
            return false;
        }
    }

    @Override
    protected void backToMenu() {
        if(webBase.canGoBack()) {
            showCover("", "載入中...");
            webBase.goBack();
        }else{
            super.backToMenu();
        }
    }

}
