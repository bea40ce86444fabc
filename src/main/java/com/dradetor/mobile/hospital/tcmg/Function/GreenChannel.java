/*
 * Shows a fixed web page in a full-screen WebView with JavaScript and zoom enabled, under a
 * loading cover that is removed when a page finishes. Back goes through the WebView history first
 * and only leaves the screen when there is none.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class GreenChannel extends CommonFunctionCallBackActivity {
    private WebView webBase;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.greenchannel);
        // Shown before loading starts; onPageFinished in MyWebViewClient is what removes it.
        showCover("","載入中...");
        webBase = (WebView) findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        WebSettings webSettings = webBase.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webBase.getSettings().setUseWideViewPort(true); // 解決圖片過大時無法全部顯示的問題，有些圖片過大的話，會無法顯示，讓網頁內容超出後變成可橫拉，但卻也變小，能完整顯示內容
        webBase.getSettings().setLoadWithOverviewMode(true); // 解決圖片過大時無法全部顯示的問題，會跟上者聯用，可解決無法橫拉的問題
        webBase.getSettings().setSupportZoom(true); // 設置支援縮放
        webBase.getSettings().setBuiltInZoomControls(true); // 對應上者，如果要開啟縮放功能時，會出現內建的縮放圖示，使用者可點選放大或縮小
        webBase.getSettings().setDisplayZoomControls(false); // 設置是否要顯示內建縮放圖示
        webBase.setWebViewClient(new MyWebViewClient());
        webBase.loadUrl("https://www.tcmg.com.tw/Greenchannel/newenter/");
    }
    /**
     * Shows the cover again before going back, because the cover is only cleared by
     * onPageFinished. With no history the parent's backToMenu runs.
     */
    protected void backToMenu() {
        if(webBase.canGoBack()){
            showCover("","載入中...");
            webBase.goBack();
        }else
            super.backToMenu();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Returning false for every URL lets the WebView load each link itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including pages reached by goBack.
            hideCover();
        }
    }
}
