/*
 * On creation, hides the title bar and starts location gathering on the shared LocationHelper,
 * with this activity as its context. It then opens ZoneSelect.
 */
package com.dradetor.mobile.hospital.tcmg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dradetor.mobile.library.Location.LocationHelper;

public class MainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LocationHelper.Share().setContext(this);
        LocationHelper.Share().startToGetData();

        gotoZoneSelect();
    }

    private void gotoZoneSelect() {
        Intent intent = new Intent();
        intent.setClass(this, ZoneSelect.class);
        startActivity(intent);
        // Finishing removes this screen, so Back from ZoneSelect does not return to it.
        finish();
    }

}
