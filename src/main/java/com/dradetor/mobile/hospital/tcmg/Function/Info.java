/*
 * Builds an about screen as one text block: the app name and build version, a blank line, then the
 * campus name from the shared CommonList and the switchboard number from the loaded memo item.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.BuildConfig;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

/** The home screen's "其他" (others): the app's name and version, and the campus with its switchboard. */
public class Info extends CommonFunctionCallBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature requested after content is set
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info);
        ApplicationShare.getCommonList().setupTheme(this);

        ((TextView) findViewById(R.id.infoText)).setText(String.format("%s %s\n\n%s\n總機 %s",
                getString(R.string.app_name), BuildConfig.VERSION_NAME,
                ApplicationShare.getCommonList().getName(), share.getMemoList.getMemoItem().getPhone()));
    }
}
