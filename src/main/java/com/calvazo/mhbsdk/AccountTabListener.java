/*
 * Click handler for the account tab of LoginDescriptionActivity: it sets the shared
 * accountTabSelected flag and redraws the tabs, and does nothing when account is already showing.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class AccountTabListener implements View.OnClickListener {
    private LoginDescriptionActivity activity;

    AccountTabListener(LoginDescriptionActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        if (!this.activity.accountTabSelected) {
            this.activity.accountTabSelected = true;
            this.activity.updateTabs();
        }
    }
}
