/*
 * Open-app button handler for LoginDescriptionActivity: on each click it passes that screen's
 * Activity reference and the open_app_package_name string to CategoryHelper.openAppOrMarket.
 */
package com.calvazo.mhbsdk;

import android.view.View;

import com.calvazo.mhbsdk.domain.CategoryHelper;

final class OpenAppClickListener implements View.OnClickListener {
    private LoginDescriptionActivity activity;

    OpenAppClickListener(LoginDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CategoryHelper.openAppOrMarket(this.activity.activity, this.activity.getString(R.string.open_app_package_name));
    }

}
