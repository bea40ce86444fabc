/*
 * Shows one news item that arrives as JSON text in the "News Content Data" intent extra and is
 * decoded with Gson into a NewsContentItem. The title and date go into text views. The body goes
 * into a WebView, which either loads the item's link or renders its HTML content directly. The
 * back action first steps back through the WebView's own history before leaving the screen.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.NewsContentItem;
import com.google.gson.Gson;

/** One news item from the news list: its title, date and body, or the page it links to. */
public class NewsContent extends CommonFunctionCallBackActivity {
    private WebView webBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_content);
        ApplicationShare.getCommonList().setupTheme(this);

        NewsContentItem item = new Gson().fromJson(getIntent().getStringExtra("News Content Data"), NewsContentItem.class);
        ((TextView) findViewById(R.id.newsTitle)).setText(item.getTitle());
        ((TextView) findViewById(R.id.newsDate)).setText(item.getNewsDate());
        webBase = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link taps inside this WebView instead of passing them to a
        // browser, which is how the history that backToMenu walks fills up.
        webBase.setWebViewClient(new WebViewClient());
        if (item.getLinkAdds() != null && item.getLinkAdds().length() > 0) {
            webBase.loadUrl(item.getLinkAdds());
        } else {
            webBase.loadDataWithBaseURL(null, item.getContent(), "text/html", "utf-8", null);
        }
    }

    @Override
    protected void backToMenu() {
        if (webBase.canGoBack()) {
            webBase.goBack();
        } else {
            super.backToMenu();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the app from here: the news list is told with 1002 and leaves too.
        if (!share.isGotoNextPage()) setResult(1002);
        super.onUserLeaveHint();
    }
}
