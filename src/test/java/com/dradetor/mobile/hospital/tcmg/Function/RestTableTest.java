/*
 * Checks the rest table screen against the stub zone's rest entries. The expected rows are built
 * from the model, keyed by department and doctor name. Each list row must show that key, the kind
 * and any substitute split over its three time cells, and a date with its day. Clearing the
 * entries and the cached table must give an empty list and a notice. A stopped server must give a
 * failure notice with no progress dialog left showing.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model;

/** The rest table (function 1010 when the memo names no "rest" page). */
@RunWith(RobolectricTestRunner.class)
public class RestTableTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void showsTheZonesLeavesAndSubstitutions() {
        ApplicationShare share = AppState.enterZone(0);
        Model.Zone zone = server.server.zone("C");
        // The value is the kind, plus a colon and the substitute's name when there is one. Two
        // entries for the same doctor would collapse into one key and fail the count check, so the
        // data is assumed to hold at most one entry per doctor.
        Map<String, String> held = new HashMap<>();
        for (Model.Rest rest : zone.rest) {
            Model.Doctor d = zone.doctor(rest.doctor);
            held.put(zone.dept(d.dept).name + " / " + d.name,
                    rest.substitute == null ? rest.kind : rest.kind + ":" + zone.doctor(rest.substitute).name);
        }

        RestTable screen = Robolectric.buildActivity(RestTable.class).setup().get();
        ListView list = screen.findViewById(R.id.base);
        // The adapter is set only once the fetch returns.
        AppState.until(() -> list.getAdapter() != null);
        assertEquals(held.size(), list.getAdapter().getCount());
        for (int i = 0; i < held.size(); i++) {
            // Rows are built straight from the adapter, so none need to be laid out. Order is not
            // checked, only that each row's info maps to its own times.
            View row = list.getAdapter().getView(i, null, list);
            String info = text(row, R.id.infoTV);
            assertEquals(info, held.get(info), text(row, R.id.time1TV) + text(row, R.id.time2TV) + text(row, R.id.time3TV));
            // The date is in yyyy/MM/dd form, followed by a bracketed day.
            assertTrue(text(row, R.id.dateTV).matches("\\d{4}/\\d{2}/\\d{2}\\(.+\\)"));
        }

        zone.rest.clear();
        // Dropping the cached table makes the next screen fetch again instead of reusing the old
        // rows.
        share.getRestTable = null;
        screen = Robolectric.buildActivity(RestTable.class).setup().get();
        ListView empty = screen.findViewById(R.id.base);
        AppState.until(() -> "目前沒有停代診資訊".equals(Screens.alertMessage()));
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    public void aFailedFetchLiftsTheCoverAndSaysSo() {
        AppState.enterZone(0);
        // With the server down the fetch fails, and the loading dialog must then be dismissed
        // rather than left covering the screen.
        server.server.stop();
        Robolectric.buildActivity(RestTable.class).setup();
        AppState.until(() -> "資料加載失敗".equals(Screens.alertMessage()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
