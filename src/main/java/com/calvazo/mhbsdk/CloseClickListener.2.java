package com.calvazo.mhbsdk;

import android.view.View;

/**
 * Closes the login description screen without returning a result.
 */
final class CloseClickListener implements View.OnClickListener {
    private LoginDescriptionActivity activity;

    CloseClickListener(LoginDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
