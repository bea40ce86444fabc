/*
 * Click handler for the about tab of LoginDescriptionActivity: it clears the shared
 * accountTabSelected flag and redraws the tabs, and does nothing when about is already showing.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class AboutTabListener implements View.OnClickListener {

    private LoginDescriptionActivity activity;

    AboutTabListener(LoginDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.accountTabSelected) {
            this.activity.accountTabSelected = false;
            this.activity.updateTabs();
        }
    }
}
