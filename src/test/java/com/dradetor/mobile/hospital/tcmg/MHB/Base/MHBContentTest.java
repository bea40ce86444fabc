/*
 * Saves a health-record JSON file, opens MHBContent on it through the intent HealthRecordFile
 * builds, and checks the HTML the activity loads into its WebView. The expected markup shows the
 * nesting rules: each object or array becomes a caret span over a nested list, known keys get
 * labels, unknown keys such as r1, r1_1 and x9 keep their raw name, and values are HTML-escaped.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dradetor.mobile.hospital.tcmg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** MHBContent: a saved record file as a nested list in mhb.html, its keys named from mhbitem.txt. */
@RunWith(RobolectricTestRunner.class)
public class MHBContentTest {
    @Test
    public void rendersTheSavedFileIntoItsPage() throws Exception {
        // The x9 value "<b>" is there to prove escaping: it must come out as &lt;b&gt;, not as
        // live markup.
        MHBFileInfoItem item = HealthRecordFile.save("{\"myhealthbank\":{\"bdata\":{\"b1.1\":\"A123456789\","
                + "\"r1\":[{\"r1.5\":\"20230301\",\"r1_1\":[{\"r1_1.1\":\"95\"}]}],\"x9\":\"<b>\"}}}");
        MHBContent content = Robolectric.buildActivity(MHBContent.class, HealthRecordFile.intent(item)).setup().get();

        // The shadow records the last loadDataWithBaseURL call, so page holds both the HTML and
        // the asset base URL it was loaded against.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) content.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        // Each array element's list is closed by a <br/>, seen after the r1_1 and r1 entries.
        assertTrue(page.data.contains("<ul><li><span class=\"caret\">健康存摺</span><ul class=\"nested\">"
                + "<li><span class=\"caret\">資料內容</span><ul class=\"nested\"><li>身分證號 : A123456789</li>"
                + "<li><span class=\"caret\">r1</span><ul class=\"nested\"><li>日期 : 20230301</li>"
                + "<li><span class=\"caret\">r1_1</span><ul class=\"nested\"><li>代碼 : 95</li><br/></ul></li><br/></ul></li>"
                + "<li>x9 : &lt;b&gt;</li></ul></li></ul></li></ul>"));
    }
}
