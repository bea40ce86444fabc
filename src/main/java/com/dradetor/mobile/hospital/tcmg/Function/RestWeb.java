/*
 * Shows one web page in a WebView, taking its address from the "rest" entry of the memo item's
 * website map on the shared application object. A loading cover goes up before the load, and
 * MyWebViewClient hides it when a page finishes. backToMenu walks back through the page history
 * before leaving the screen.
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

public class RestWeb extends CommonFunctionCallBackActivity {

    private WebView webBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.webview);
        ApplicationShare.getCommonList().setupTheme(this);

        showCover("","載入中...");
        webBase = (WebView) findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        webBase.getSettings().setJavaScriptEnabled(true);
        webBase.getSettings().setUseWideViewPort(true);
        webBase.getSettings().setLoadWithOverviewMode(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        webBase.getSettings().setDisplayZoomControls(false);
        // Without a WebViewClient, tapped links would be handed to another app. Because
        // shouldOverrideUrlLoading returns false, every link loads inside this view.
        webBase.setWebViewClient(new MyWebViewClient());
        webBase.loadUrl(share.getMemoList.getMemoItem().getWebsite().get("rest"));
    }

    // webview callback
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            hideCover();
        }
    }

    /**
     * Each back action pops one page of web history while there is any. The cover shown here is
     * hidden again by onPageFinished for that page, and only with no history left does the screen
     * return to the menu.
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
