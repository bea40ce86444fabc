/*
 * Exit button handler for ServiceDescriptionActivity: every click only finishes that screen, with
 * nothing launched or checked.
 */
package com.calvazo.mhbsdk;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    private ServiceDescriptionActivity activity;

    ExitClickListener(ServiceDescriptionActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
