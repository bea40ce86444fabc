/*
 * Exercises the three pages that read a saved record file. PhysicalList turns the visit history
 * and the matching setup user's age into screening suggestions with booking buttons. ReportList
 * renders the r7 lab rows as HTML with an item filter, and TableList charts and tabulates selected
 * lab items. Each test saves a record with HealthRecordFile.save, opens the page with the intent
 * built from that item, and reads the result through the Robolectric shadows of the list, WebView
 * or dialogs.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.function;

import static com.dradetor.mobile.hospital.tcmg.MHB.Base.HealthRecordFile.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;

import com.dradetor.mobile.hospital.tcmg.MHB.Base.HealthRecordFile;
import com.dradetor.mobile.hospital.tcmg.MHB.Base.MHBFileInfoItem;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Setup.SetupAddNewDataInput;
import com.dradetor.mobile.hospital.tcmg.TimeTable.OnLineClinicHourList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.dradetor.mobile.library.data.UserItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import stub.AppState;
import stub.ServerRule;

/** PhysicalList, ReportList and TableList on a saved record file (the "File Info Item" the host passes). */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordPagesTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Four lab rows: two fasting-glucose results under 09005C a year apart, one uric acid under
     * 09013C and one white-cell count under 08011C. The glucose pair tests date order; the lone
     * uric-acid row is what the filter and the view tagged "4" narrow to.
     */
    private static final String LABS = "\"r7\":["
            + "{\"r7.6\":\"20230105\",\"r7.8\":\"09005C\",\"r7.10\":\"空腹血糖\",\"r7.11\":\"120\",\"r7.12\":\"70-100\"},"
            + "{\"r7.6\":\"20240105\",\"r7.8\":\"09005C\",\"r7.10\":\"空腹血糖\",\"r7.11\":\"98\",\"r7.12\":\"70-100\"},"
            + "{\"r7.6\":\"20230105\",\"r7.8\":\"09013C\",\"r7.10\":\"尿酸\",\"r7.11\":\"6.1\",\"r7.12\":\"3-7\"},"
            + "{\"r7.6\":\"20220105\",\"r7.8\":\"08011C\",\"r7.10\":\"白血球\",\"r7.11\":\"5.2\",\"r7.12\":\"4-10\"}]";

    /**
     * Wraps the given bdata members in the file envelope with the fixed ID A223456789, which the
     * PhysicalList tests match against a setup user.
     */
    private static String record(String bdata) {
        return "{\"myhealthbank\":{\"bdata\":{\"b1.1\":\"A223456789\"," + bdata + "}}}";
    }

    @Test
    public void physicalListSuggestsByAgeAndBooksThroughTheSchedule() throws Exception {
        // The returned shared state is where the setup user is added and where the booking buttons
        // leave their schedule.
        ApplicationShare share = AppState.enterZone(0);
        // A 55-year-old woman whose oral screening (code 95, every 2 years) was a year ago.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -55);
        birthday.add(Calendar.DATE, -1);
        UserItem user = new UserItem();
        user.setIdNumber("A223456789");
        // The birthday is a three-digit Minguo year followed by two-digit month and day: a birth
        // year of 1968 gives 1968 - 1911 = 57, written "057". The extra day back means the 55th
        // birthday has just passed.
        user.setBirthday(String.format(Locale.US, "%03d%tm%td", birthday.get(Calendar.YEAR) - 1911, birthday, birthday));
        share.setupItem.getUserItems().add(user);
        Calendar last = Calendar.getInstance();
        last.add(Calendar.YEAR, -1);
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
        MHBFileInfoItem item = HealthRecordFile.save(record("\"r1\":[{\"r1.5\":\"" + yyyyMMdd.format(last.getTime())
                + "\",\"r1_1\":[{\"r1_1.1\":\"95\"}]}]"));

        PhysicalList physical = Robolectric.buildActivity(PhysicalList.class, HealthRecordFile.intent(item)).setup().get();
        ListView base = physical.findViewById(R.id.base);
        // The wait needs at least four laid-out children because the booking loop clicks children
        // 0 to 3.
        AppState.until(() -> base.getChildCount() >= 4);
        List<String> rows = new ArrayList<>();
        // Views are built from the adapter rather than read from children, so rows off screen are
        // read too; the last adapter position is left out of the comparison.
        for (int i = 0; i < base.getAdapter().getCount() - 1; i++) {
            rows.add(((TextView) base.getAdapter().getView(i, null, base).findViewById(R.id.memo)).getText().toString());
        }
        // One year ago plus two years is one year from today, the date the code 95 row must show
        // as its next check; the other rows show 即日起.
        last.add(Calendar.YEAR, 2);
        assertEquals(Arrays.asList("img建議您安排乳房X光攝影檢查 \n即日起", "img建議您安排子宮頸抹片檢查檢查 \n即日起",
                "img建議您安排糞便潛血檢查 \n即日起",
                "img建議您安排口腔黏膜檢查 \n" + new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN).format(last.getTime()),
                "img建議您安排免費洗牙 \n即日起", "img建議您安排成人預防保健檢查 \n即日起"), rows);

        // The four kinds of button: the mammography list, the cervical smear, the stool and the oral check.
        List<List<String>> asked = Arrays.asList(Arrays.asList("0311", "0317", "0318", "0319"),
                Arrays.asList("05"), Arrays.asList("25"), Arrays.asList("09"));
        for (int row = 0; row < asked.size(); row++) {
            base.getChildAt(row).findViewById(R.id.booking).performClick();
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda keep the intent it polled, since locals
            // captured by a lambda must be effectively final.
            AppState.until(() -> (next[0] = shadowOf(physical).getNextStartedActivity()) != null);
            assertEquals(OnLineClinicHourList.class.getName(), next[0].getComponent().getClassName());
            // A TreeSet drops repeated department IDs and sorts them, so each expected list is
            // written in ascending order.
            TreeSet<String> depts = new TreeSet<>();
            // Each booking is checked through the schedule left in the shared state: the
            // departments across all days must be exactly those that row asked for.
            for (List<ScheduleItem> day : share.getOPDSchedule.getScheduleData().values()) {
                for (ScheduleItem slot : day) depts.add(slot.getDeptID());
            }
            assertEquals(asked.get(row), new ArrayList<>(depts));
        }
    }

    @Test
    public void physicalListAsksForTheBirthdayWhenNoSetupUserMatches() throws Exception {
        // An empty r1 and no setup user with ID A223456789 make the page ask for the birthday as
        // soon as it opens.
        MHBFileInfoItem item = HealthRecordFile.save(record("\"r1\":[]"));
        PhysicalList physical = Robolectric.buildActivity(PhysicalList.class, HealthRecordFile.intent(item)).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(ask).contains("目前查無A223456789的生日紀錄"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] setup = new ShadowActivity.IntentForResult[1];
        AppState.until(() -> (setup[0] = shadowOf(physical).getNextStartedActivityForResult()) != null);
        assertEquals(SetupAddNewDataInput.class.getName(), setup[0].intent.getComponent().getClassName());
        // The positive button starts SetupAddNewDataInput for a result, with request code 99.
        assertEquals(99, setup[0].requestCode);
    }

    @Test
    public void reportListShowsTheLabResultsNewestFirstAndFiltersByItem() throws Exception {
        MHBFileInfoItem item = HealthRecordFile.save(record(LABS));
        ReportList report = Robolectric.buildActivity(ReportList.class, HealthRecordFile.intent(item)).setup().get();
        WebView web = report.findViewById(R.id.webView);
        String all = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Order is checked by string position: the 2024 glucose entry precedes the 2023 uric-acid
        // entry, and within the same 2023 date uric acid precedes glucose.
        assertTrue(all.indexOf(">2024/01/05<") < all.indexOf(">2023/01/05</div><div class=\"name\">尿酸<"));
        assertTrue(all.indexOf(">尿酸<") < all.indexOf(">2023/01/05</div><div class=\"name\">空腹血糖<"));
        assertTrue(all.contains("<div class=\"name\">白血球</div><div>檢驗結果：5.2</div><div>參考值：4-10</div>"));

        // Tapping the item label opens an AppCompat list dialog whose first entry means all items;
        // choosing position 1 reloads the page with uric acid only and puts that name on the
        // label.
        report.findViewById(R.id.normalValue).performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = picker.getListView();
        assertEquals("全部項目", items.getAdapter().getItem(0));
        assertEquals("尿酸", items.getAdapter().getItem(1));
        items.performItemClick(null, 1, 1);
        String one = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertEquals("尿酸", ((TextView) report.findViewById(R.id.normalValue)).getText().toString());
        assertTrue(one.contains("<div class=\"item\"><div class=\"date\">2023/01/05</div><div class=\"name\">尿酸</div>"));
        assertFalse(one.contains("空腹血糖") || one.contains("白血球"));
    }

    @Test
    public void tableListChartsAndTabulatesTheFiveLabItems() throws Exception {
        MHBFileInfoItem item = HealthRecordFile.save(record(LABS));
        TableList table = Robolectric.buildActivity(TableList.class, HealthRecordFile.intent(item)).setup().get();
        WebView web = table.findViewById(R.id.charWebView);
        ShadowWebView shadow = shadowOf(web);
        // The label shows 60-100mg/dl for glucose, the page's own range rather than the 70-100
        // stored in r7.12.
        assertEquals("60-100mg/dl", ((TextView) table.findViewById(R.id.normalValue)).getText().toString());
        assertTrue(shadow.getLastLoadDataWithBaseURL().data.matches("(?s).*<canvas id=\"canvas\" height=\"\\d+\" width=\"\\d+\"></canvas>.*"));

        // The chart values go in by script after the page finishes loading, so onPageFinished is
        // called by hand; dates come out oldest first with JSON-escaped slashes.
        shadow.getWebViewClient().onPageFinished(web, "file:///android_asset/");
        String chart = shadow.getLastEvaluatedJavascript();
        assertTrue(chart.contains("[\"2023\\/01\\/05\",\"2024\\/01\\/05\"]") && chart.contains("[\"120\",\"98\"]"));
        assertTrue(chart.contains("空腹血糖") && !chart.contains("##fm"));

        // changeView redraws the same WebView as a table, where rows run newest first and each
        // value gets the mg/dl unit.
        table.changeView(null);
        String rows = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(rows.contains("<tr><td>2024/01/05</td><td>98 mg/dl</td><td>70-100</td></tr><tr><td>2023/01/05</td><td>120 mg/dl</td><td>70-100</td></tr>"));
        // A later layout pass, such as the keyboard's, leaves the table in place.
        web.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(rows, shadow.getLastLoadDataWithBaseURL().data);

        // The view tagged "4" selects uric acid: the label switches range and the redrawn chart
        // carries its single value, 6.1.
        table.onClick(table.getWindow().getDecorView().findViewWithTag("4"));
        assertEquals("4.0-7.0mg/dl", ((TextView) table.findViewById(R.id.normalValue)).getText().toString());
        shadow.getWebViewClient().onPageFinished(web, "file:///android_asset/");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("[\"6.1\"]"));
    }

    @Test
    public void aFileWithoutTheFiveLabItemsIsRefused() throws Exception {
        MHBFileInfoItem item = HealthRecordFile.save(record("\"r7\":[]"));
        TableList table = Robolectric.buildActivity(TableList.class, HealthRecordFile.intent(item)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With an empty r7 array the page refuses the file; the neutral button finishes the
        // activity, which the wait confirms.
        assertEquals("您所選的檔案內沒有檢驗相關資訊(R7)，請重新選擇檔案", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppState.until(table::isFinishing);
    }
}
