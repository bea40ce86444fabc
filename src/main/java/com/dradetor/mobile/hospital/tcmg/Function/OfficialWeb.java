/*
 * Displays the hospital's home page, whose address is read from the shared memo website map under
 * the key "home", in a WebView with JavaScript, wide viewport and pinch zoom enabled. A loading
 * cover goes up before each load and the WebViewClient hides it once the page finishes. The back
 * path walks the WebView's history before leaving the screen.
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

public class OfficialWeb extends CommonFunctionCallBackActivity{
    
    //Widget
    private WebView webBase;
    
    @Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        ApplicationShare.getCommonList().setupTheme(this);
        
        showCover("", "載入中...");
        
        webBase = (WebView) findViewById(R.id.webView);
        webBase.setVisibility(View.VISIBLE);
        webBase.getSettings().setJavaScriptEnabled(true);
        webBase.getSettings().setUseWideViewPort(true);
        webBase.getSettings().setLoadWithOverviewMode(true);
        webBase.getSettings().setSupportZoom(true);
        webBase.getSettings().setBuiltInZoomControls(true);
        webBase.getSettings().setDisplayZoomControls(false);
        
        webBase.setWebViewClient(new MyWebViewClient());
        webBase.loadUrl((String) share.getMemoList.getMemoItem().getWebsite().get("home"));
    }
    private class MyWebViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon){
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            hideCover();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // Returning false keeps every link loading inside this WebView.
            return false;
        }
    }
    
    @Override
    protected void backToMenu(){
        // With history left, go back one page and cover the screen until onPageFinished hides it;
        // otherwise the superclass handles leaving.
        if(webBase.canGoBack()){
            showCover("", "載入中...");
            webBase.goBack();
        }
        else super.backToMenu();
    }
}
