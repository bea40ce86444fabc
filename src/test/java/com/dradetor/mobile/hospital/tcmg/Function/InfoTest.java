/*
 * Checks that the info screen in zone 2, the server's zone H, shows the app name, version, campus
 * name and switchboard number. The expected text is built from the stub server's zone record.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.AppState;
import stub.ServerRule;
import stub.server.Model;

/** Info (function 1019, "其他", and any unknown tag of the home screen). */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void showsTheAppVersionAndTheCampusWithItsSwitchboard() {
        ApplicationShare share = AppState.enterZone(2);
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        Model.Zone zone = server.server.zone("H");
        // Format: app name and version on the first line, a blank line, the campus name, then the
        // switchboard label and number.
        assertEquals(share.getString(R.string.app_name) + " 4.9\n\n" + zone.name + "\n總機 " + zone.phone,
                ((TextView) info.findViewById(R.id.infoText)).getText().toString());
    }
}
