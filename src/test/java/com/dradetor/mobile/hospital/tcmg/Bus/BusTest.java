/*
 * Tests the bus screens against a stub server whose clock the test fixes in Taipei time. BusMenu
 * lists the lines. Its first row opens FromHospital, which shows every line's arrival times and
 * asks the server again each minute; the test checks this by moving the clock three minutes ahead
 * and running the looper past a minute. A line row opens ToHospital with the line's ID, showing
 * its stops in one direction, or reversed after the back-direction label is tapped.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import stub.AppState;
import stub.ServerRule;

/** Bus times (home button 2004): the live lines, all stops refreshed each minute, one line's stops by direction. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void listsTheLinesShowsAllStopsAndOneLinesStops() {
        // At 10:00 the stub reports 8, 8, 6 and 12 minutes; at 10:03 each value is three lower (5,
        // 5, 3, 9), which shows the refresh read the new clock.
        setClock("10:00");
        AppState.enterZone(0);
        BusMenu menu = Robolectric.buildActivity(BusMenu.class).setup().get();
        ListView lines = menu.findViewById(R.id.base);
        AppState.until(() -> lines.getAdapter() != null);
        assertArrayEquals(new String[] {"最新經本院公車動態", "5010 公車動態\n(中壢-平鎮 往平鎮)", "5011 公車動態\n(中壢-龍潭 往龍潭)"},
                texts(lines, R.id.busLineTV));

        Intent allStops = open(menu, lines, 0, FromHospital.class);
        FromHospital all = Robolectric.buildActivity(FromHospital.class, allStops).setup().get();
        ListView stops = all.findViewById(R.id.base);
        assertArrayEquals(new String[] {"5010 中壢-平鎮 往平鎮", "5010 中壢-平鎮 往中壢", "5011 中壢-龍潭 往龍潭", "5011 中壢-龍潭 往中壢"},
                texts(stops, R.id.tv_routerDesc));
        assertArrayEquals(new String[] {"8", "8", "6", "12"}, texts(stops, R.id.tv_arriveTime));
        assertEquals("分到院", texts(stops, R.id.tv_arrived)[0]);

        // Within a minute the screen asks the server again.
        setClock("10:03");
        // Sixty-one seconds on the main looper passes the one-minute refresh; the answer still
        // arrives later, hence the wait on the first row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppState.until(() -> texts(stops, R.id.tv_arriveTime)[0].equals("5"));
        assertArrayEquals(new String[] {"5", "5", "3", "9"}, texts(stops, R.id.tv_arriveTime));

        // Back on the menu, a line's own stops.
        all.finish();
        // The closed FromHospital's result is delivered to the menu by hand so the menu accepts
        // taps again.
        shadowOf(menu).receiveResult(allStops, Activity.RESULT_CANCELED, null);
        Intent line = open(menu, lines, 1, ToHospital.class);
        assertEquals("5010", line.getStringExtra("BusID"));
        ToHospital road = Robolectric.buildActivity(ToHospital.class, line).setup().get();
        ListView roadStops = road.findViewById(R.id.base);
        assertEquals("往平鎮轉運站", ((TextView) road.findViewById(R.id.directionGoTV)).getText().toString());
        assertEquals("往中壢火車站", ((TextView) road.findViewById(R.id.directionBackTV)).getText().toString());
        assertArrayEquals(new String[] {"中壢火車站", "中壢區公所", "天晟醫院", "平鎮市場", "平鎮轉運站"},
                texts(roadStops, R.id.tv_busStopName));
        // These are the outbound direction's times; the reversed direction after the tap is
        // checked by stop names only.
        assertArrayEquals(new String[] {"17 分", "1 分", "5 分", "9 分", "13 分"}, texts(roadStops, R.id.tv_arriveTime));
        road.findViewById(R.id.directionBackTV).performClick();
        assertArrayEquals(new String[] {"平鎮轉運站", "平鎮市場", "天晟醫院", "中壢區公所", "中壢火車站"},
                texts(roadStops, R.id.tv_busStopName));
    }

    private void setClock(String time) {
        // A fixed clock makes the server's arrival minutes repeatable.
        server.server.setClock(Clock.fixed(Instant.parse("2024-05-20T" + time + ":00+08:00"), ZoneId.of("Asia/Taipei")));
    }

    /**
     * Taps a menu row and returns the screen of that class it opens; a late all-stops refresh of the
     * closed FromHospital may still reach the menu and open FromHospital again, which is skipped.
     */
    private static Intent open(BusMenu menu, ListView lines, int row, Class<?> screen) {
        lines.getAdapter().getView(row, null, lines).findViewById(R.id.busLineTV).performClick();
        // A one-element array lets the lambda store the intent it finds.
        Intent[] opened = new Intent[1];
        AppState.until(() -> {
            // Each poll takes one started intent off the queue, so intents for other screens are
            // discarded until the wanted one shows up.
            Intent next = shadowOf(menu).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) opened[0] = next;
            return opened[0] != null;
        });
        return opened[0];
    }

    private static String[] texts(ListView list, int id) {
        // Sized from the adapter, not the visible children, so rows that are off screen are read
        // too.
        String[] out = new String[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) {
            // Passing null as convertView makes the adapter build a fresh row from its current
            // data.
            View row = list.getAdapter().getView(i, null, list);
            out[i] = ((TextView) row.findViewById(id)).getText().toString();
        }
        return out;
    }
}
