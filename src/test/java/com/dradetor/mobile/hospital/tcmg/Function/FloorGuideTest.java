/*
 * Tests the floor guide screen, which CommonList picks per zone: zone 0 must get FloorGuideZL.
 * Tabs about02 and about03 each show their floor's images in the ListView. An image the app finds
 * in its files directory under doctor/ is shown instead of the server's, which the test checks by
 * copying in an image of a different shape. Image shape is used as the fingerprint: height divided
 * by width is 0.625 for the server's images and 0.75 for the local copy. Zones 1 and 2 are then
 * checked for their first floor's image count.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.squareup.picasso.PicassoProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stub.AppState;
import stub.ServerRule;

/** Floor guides (function 1014): the zone's class from CommonList, the memo's floor images. */
@RunWith(RobolectricTestRunner.class)
public class FloorGuideTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void showsTheMemosFloorImagesByTabLocalFileFirst() throws Exception {
        // Picasso is started through its content provider, which the test has to set up before any
        // image loads.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ApplicationShare share = AppState.enterZone(0);
        // A local copy of the third tab's image, in another shape (4:3) than the server's floor images (16:10).
        Files.copy(new File("stubs/server/data/img/map-route.png").toPath(),
                new File(share.getFilesDir(), "doctor/floor-3f.png").toPath());

        Activity screen = Screens.start(ApplicationShare.getCommonList().getFloorGuideClass());
        assertEquals(FloorGuideZL.class, screen.getClass());
        ListView list = screen.findViewById(R.id.base);
        // The first tab lists two server images and the second lists one, both 0.625 high per unit
        // of width.
        assertImages(list, 2, 100f / 160);
        screen.findViewById(R.id.about02).performClick();
        assertImages(list, 1, 100f / 160);
        screen.findViewById(R.id.about03).performClick();
        // The third tab shows 0.75, the local copy's shape, so the local file is used ahead of the
        // server's.
        assertImages(list, 1, 120f / 160);
        // The copy is removed so it cannot replace images in the zones checked next.
        Files.delete(new File(share.getFilesDir(), "doctor/floor-3f.png").toPath());

        for (int zone = 1; zone <= 2; zone++) {
            AppState.enterZone(zone);
            screen = Screens.start(ApplicationShare.getCommonList().getFloorGuideClass());
            ListView floors = screen.findViewById(R.id.base);
            // The expected count is the size of the memo's first floor list.
            assertImages(floors, share.getMemoList.getMemoItem().getFloor().get(0).size(), 100f / 160);
        }
    }

    /** The list holds count images; those on screen are loaded in the given height-to-width shape. */
    private static void assertImages(ListView list, int count, float shape) {
        // Requires at least one visible child, so an empty screen cannot pass with nothing
        // compared; the 0.02 tolerance below allows for rounding in the decoded size.
        Screens.untilTimed(() -> list.getAdapter().getCount() == count && list.getChildCount() > 0 && loadedAll(list));
        for (int i = 0; i < list.getChildCount(); i++) {
            Bitmap image = Screens.loaded((ImageView) list.getChildAt(i).findViewById(R.id.aboutIV)).getBitmap();
            assertEquals(shape, (float) image.getHeight() / image.getWidth(), 0.02f);
        }
    }

    static boolean loadedAll(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // ListView parents are floor guide lists and hold aboutIV; any other parent is taken
            // to be the map's traffic list, holding trafficInfoIV.
            ImageView image = list.getChildAt(i).findViewById(list instanceof ListView ? R.id.aboutIV : R.id.trafficInfoIV);
            if (Screens.loaded(image) == null) return false;
        }
        // A parent with no children counts as fully loaded.
        return true;
    }
}
