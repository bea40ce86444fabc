/*
 * Opens a fixed external site in a full-screen WebView and shows a loading cover, which the
 * WebView client hides whenever a page finishes. The back action walks the WebView's history
 * first, and falls back to the base class behaviour only when there is nothing left to go back to.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.function;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class RiskWeb extends CommonFunctionCallBackActivity {

    private WebView webBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        ApplicationShare.getCommonList().setupTheme(this);
        showCover("", "載入中...");
        webBase = (WebView) findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        webBase.getSettings().setJavaScriptEnabled(true);
        // The wide viewport together with overview mode scales the page to fit the screen width on
        // first load.
        webBase.getSettings().setUseWideViewPort(true);
        webBase.getSettings().setLoadWithOverviewMode(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        webBase.getSettings().setDisplayZoomControls(false);
        webBase.setWebViewClient(new MyWebViewClient());

        webBase.loadUrl("https://cdrc.hpa.gov.tw/nhri2/");
    }

    @Override
    protected void backToMenu() {
        if (webBase.canGoBack()) {
            // The cover is shown again before going back so that the next onPageFinished has one
            // to hide.
            showCover("", "載入中...");
            webBase.goBack();
        } else {
            super.backToMenu();
        }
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
            hideCover();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps navigation to clicked links inside this WebView, so backToMenu
            // can step back through them.
            return false;
        }
    }
}
