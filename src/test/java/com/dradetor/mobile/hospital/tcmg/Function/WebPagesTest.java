/*
 * Runs every web-page screen through the same checks. Each screen must load its expected address,
 * let its WebView follow an ordinary link itself, and handle two back presses in order. The first
 * press steps back through the page history, and the second finishes the screen once no history is
 * left. The zone screens' pages must also intercept tel links, confirm with a dialog and then
 * start a call for the same number. Most addresses come from the zone memo or the common list, so
 * the memo is changed before the zone is entered.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import stub.AppState;
import stub.ServerRule;

/** The web-page screens: each loads its page, keeps links inside and steps back through them. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void eachPageLoadsItsAddressAndBackStepsThroughItsHistory() {
        JsonObject website = server.server.zone("C").memo.getAsJsonObject("website");
        // The news and rest addresses go into the memo before the zone is entered, so the app
        // reads them along with the rest of the memo.
        website.addProperty("news", "https://www.hospital.example/news/list.php");
        website.addProperty("rest", "https://www.hospital.example/rest/list.php");
        ApplicationShare share = AppState.enterZone(0);
        CommonList list = ApplicationShare.getCommonList();

        // The LinkedHashMap keeps the screens in a fixed order, so a failure always appears at the
        // same screen first.
        Map<Class<? extends Activity>, String> pages = new LinkedHashMap<>();
        pages.put(About.class, website.get("about").getAsString());
        pages.put(HospFeature.class, website.get("featured").getAsString());
        pages.put(NewsWeb.class, website.get("news").getAsString());
        pages.put(RestWeb.class, website.get("rest").getAsString());
        pages.put(OfficialWeb.class, website.get("home").getAsString());
        // These two addresses come from the common list instead of the memo.
        pages.put(Corvid19.class, list.getCorvid19WebUrl());
        pages.put(EPaper.class, list.getEPaperUrl());
        pages.put(FansClub.class, "https://www.facebook.com/itcmg/");
        pages.put(GoldenAge.class, "https://longcare.tcbio.com.tw/");
        pages.put(GreenChannel.class, "https://www.tcmg.com.tw/Greenchannel/newenter/");
        pages.put(WebTH.class, "https://www.clinic.example/th/index.php/main/index");

        for (Map.Entry<Class<? extends Activity>, String> page : pages.entrySet()) {
            Activity screen = Robolectric.buildActivity(page.getKey(), new Intent(share, page.getKey())).setup().get();
            WebView web = screen.findViewById(R.id.webView);
            // The class name is the failure message, so a mismatch names the screen that loaded
            // the wrong address.
            assertEquals(page.getKey().getSimpleName(), page.getValue(), shadowOf(web).getLastLoadedUrl());

            // The WebView follows a link itself when the client lets it.
            String link = page.getValue() + "#next";
            // A result of false means the client lets the WebView load the link itself.
            assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            // The history gets the page and then the link, as if the link had been followed.
            shadowOf(web).pushEntryToHistory(page.getValue());
            shadowOf(web).pushEntryToHistory(link);
            // The first back returns to the page and keeps the screen open. With only one entry
            // left, the second back finishes it.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(page.getValue(), web.getUrl());
            assertFalse(screen.isFinishing());
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void telLinksOfTheZoneScreensPagesAskToCall() {
        ApplicationShare share = AppState.enterZone(0);
        // With CALL_PHONE granted, confirming leads straight to ACTION_CALL, with no permission
        // request in between.
        shadowOf(share).grantPermissions(Manifest.permission.CALL_PHONE);
        for (Class<? extends Activity> page : new Class[] {GoldenAge.class, WebTH.class}) {
            Activity screen = Robolectric.buildActivity(page, new Intent(share, page)).setup().get();
            WebView web = screen.findViewById(R.id.webView);
            // A tel link is taken over by the client (it returns true) and turned into a question
            // first.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:03-4629292"));
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().startsWith("是否要撥打電話到"));
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The call starts after the positive button is pressed and is awaited.
            AppState.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent call = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:03-4629292", call.getDataString());
        }
    }
}
