/*
 * Continue button handler for ServiceDescriptionActivity: it launches HomeActivity for a result
 * through that screen's Activity reference and static request code, then finishes the description
 * screen.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ContinueClickListener implements View.OnClickListener {
    private ServiceDescriptionActivity activity;

    ContinueClickListener(ServiceDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Activity hostActivity = this.activity.activity;
        // The code is read from the static field on each click, and onActivityResult compares
        // against that same field.
        int requestCode = ServiceDescriptionActivity.requestCode;
        Intent intent = new Intent();
        intent.setClass(hostActivity, HomeActivity.class);
        hostActivity.startActivityForResult(intent, requestCode);
        this.activity.finish();
    }
}
