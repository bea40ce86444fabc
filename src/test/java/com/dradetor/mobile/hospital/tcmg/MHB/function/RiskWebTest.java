/*
 * Opens RiskWeb and checks that its WebView loads the risk site with JavaScript on, that a dialog
 * covers the page until onPageFinished, and that returnToMenu steps back through WebView history
 * before it finishes the activity.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.dradetor.mobile.hospital.tcmg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** RiskWeb: the risk-assessment site in its WebView, covered while loading; Back walks its history first. */
@RunWith(RobolectricTestRunner.class)
public class RiskWebTest {
    @Test
    public void loadsTheRiskSiteAndGoesBackInsideItFirst() {
        RiskWeb risk = Robolectric.buildActivity(RiskWeb.class).setup().get();
        WebView web = risk.findViewById(R.id.webView);
        assertEquals("https://cdrc.hpa.gov.tw/nhri2/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        Dialog cover = ShadowDialog.getLatestDialog();
        assertTrue(cover.isShowing());
        // Calling onPageFinished on the client the activity installed is what dismisses the cover.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://cdrc.hpa.gov.tw/nhri2/");
        assertFalse(cover.isShowing());

        // The user follows a link inside the site.
        shadowOf(web).pushEntryToHistory("https://cdrc.hpa.gov.tw/nhri2/");
        shadowOf(web).pushEntryToHistory("https://cdrc.hpa.gov.tw/nhri2/result");
        // With two history entries the first call goes back once; after that nothing lies behind
        // the current entry, so the second call finishes the activity.
        risk.returnToMenu(null);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(risk.isFinishing());
        risk.returnToMenu(null);
        assertTrue(risk.isFinishing());
    }
}
