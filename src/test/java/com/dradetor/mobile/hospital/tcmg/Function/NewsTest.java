/*
 * Tests the news list in zone 1 and a news item's content page. The server's clock is fixed so the
 * dates are fixed. The list shows one row per item the stub holds for zone Y. Clicking a row
 * starts NewsContent, which shows the title and date and loads the item's link in a WebView.
 * Leaving the app from that page sets result 1002. A second test uses a hospital ID the server
 * does not know, so the list gets an error and no adapter.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.HospitalItem;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model;

/** News (function 1011 when the memo names no "news" page) and a news item's content. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void listsTheNewsAndOpensAnItemsContent() {
        // Two o'clock UTC is ten o'clock in Taipei, so the dates the server works out fall on the
        // same day in both zones.
        server.server.setClock(Clock.fixed(Instant.parse("2024-05-20T02:00:00Z"), ZoneId.of("Asia/Taipei")));
        ApplicationShare share = AppState.enterZone(1);
        List<Model.News> held = server.server.zone("Y").news;

        News news = Robolectric.buildActivity(News.class).setup().get();
        ListView list = news.findViewById(R.id.base);
        // The adapter is set only once the server answers, so its absence means the list has not
        // loaded yet.
        AppState.until(() -> list.getAdapter() != null);
        assertEquals(held.size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("糖尿病衛教講座", text(row, R.id.newString));
        assertEquals("2024/05/19", text(row, R.id.dateSTring));

        list.performItemClick(row, 0, 0);
        // peek leaves the intent queued; get on the next line then takes it.
        AppState.until(() -> shadowOf(news).peekNextStartedActivity() != null);
        Intent open = shadowOf(news).getNextStartedActivity();
        ActivityController<NewsContent> controller = Robolectric.buildActivity(NewsContent.class, open).setup();
        NewsContent content = controller.get();
        assertEquals("糖尿病衛教講座", text(content.getWindow().getDecorView(), R.id.newsTitle));
        assertEquals("2024/05/19", text(content.getWindow().getDecorView(), R.id.newsDate));
        WebView web = content.findViewById(R.id.webView);
        assertEquals(held.get(0).link, shadowOf(web).getLastLoadedUrl());

        // Leaving the app from the content page tells the news list with 1002.
        controller.userLeaving();
        assertEquals(1002, shadowOf(content).getResultCode());
    }

    @Test
    public void aRefusedNewsListShowsTheErrorAndNoRows() {
        AppState.enterZone(1);
        // A hospital code the server does not know: it answers isSuccess "N".
        HospitalItem unknown = new Gson().fromJson("{\"hospitalID\":\"Q\",\"hospitalName\":\"未知\"}", HospitalItem.class);
        // Three copies, so any entry the app reads for zone 1 carries the unknown ID.
        ApplicationShare.getCommonList().setHospitalItemList(List.of(unknown, unknown, unknown));

        News news = Robolectric.buildActivity(News.class).setup().get();
        AppState.until(() -> "發生不明錯誤，可能是網路問題，請稍後再試。".equals(Screens.alertMessage()));
        // On the error no adapter is ever set, so the list has no rows at all.
        assertNull(((ListView) news.findViewById(R.id.base)).getAdapter());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
