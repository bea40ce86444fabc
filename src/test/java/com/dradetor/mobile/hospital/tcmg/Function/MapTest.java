/*
 * Tests each zone's map screen. For zones 0 to 2 the test picks server zones C, Y and H, gives
 * each a memo "map" entry with one image per traffic tab, enters the zone and starts the class
 * CommonList names. Tab about01 shows the map fragment. Tabs about02 and about03 hide it and show
 * the RecyclerView holding the tab's image, and the bus button is visible only on about02. The
 * images have different shapes, 0.75 and 0.625 high per unit of width, so each tab's image is
 * identified by its shape. Pressing the bus button on about02 starts BusMenu.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.mobile.hospital.tcmg.Bus.BusMenu;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.AppState;
import stub.ServerRule;

/** Maps (function 1015): the map tab, the two traffic tabs with the memo's images, and the bus button. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void showsTheMapTheTrafficImagesAndOpensTheBusTimes() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Class<?>[] maps = {MapZL.class, MapYM.class, MapTH.class};
        for (int zone = 0; zone < 3; zone++) {
            // The second traffic tab's image in another shape than the first's, to tell them apart.
            server.server.zone("CYH".substring(zone, zone + 1)).memo.add("map",
                    new Gson().toJsonTree(List.of(List.of("map-route.png"), List.of("floor-1f.png"))));
            AppState.enterZone(zone);
            Activity screen = Screens.start(ApplicationShare.getCommonList().getMapClass());
            assertEquals(maps[zone], screen.getClass());
            View map = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map).getView();
            RecyclerView images = screen.findViewById(R.id.base);
            View bus = screen.findViewById(R.id.busInfoIB);
            assertEquals(View.VISIBLE, map.getVisibility());

            screen.findViewById(R.id.about02).performClick();
            // isShown also needs every ancestor visible, so it checks that the button really
            // appears on this tab.
            assertTrue(map.getVisibility() == View.GONE && images.getVisibility() == View.VISIBLE && bus.isShown());
            assertImage(images, 120f / 160);
            screen.findViewById(R.id.about03).performClick();
            assertEquals(View.GONE, bus.getVisibility());
            assertImage(images, 100f / 160);
            screen.findViewById(R.id.about01).performClick();
            assertTrue(map.getVisibility() == View.VISIBLE && images.getVisibility() == View.GONE);

            // Back to the first traffic tab, where the bus button is visible and can be pressed.
            screen.findViewById(R.id.about02).performClick();
            bus.performClick();
            assertEquals(BusMenu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The tab's one image is loaded in the server's shape. */
    private static void assertImage(RecyclerView images, float shape) {
        // Requires exactly one child with its image loaded before the shape is read.
        Screens.untilTimed(() -> images.getChildCount() == 1 && FloorGuideTest.loadedAll(images));
        Bitmap image = Screens.loaded(images.getChildAt(0).findViewById(R.id.trafficInfoIV)).getBitmap();
        assertEquals(shape, (float) image.getHeight() / image.getWidth(), 0.02f);
    }
}
