/*
 * Returns to HomeActivity when the logout icon is tapped, starting it from the detail activity.
 */
package com.calvazo.mhbsdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * <p>Logout icon click listener, go to Home Page.
 */
final class LogoutClickListener implements View.OnClickListener {

    private MedicalDataDetailActivity outer;

    LogoutClickListener(MedicalDataDetailActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        Context mActivity = MedicalDataDetailActivity.getActivity(this.outer);
        Intent intent = new Intent();
        intent.setClass(mActivity, HomeActivity.class);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing HomeActivity in the task
        // comes forward and the screens above it are finished.
        intent.setFlags(67108864);
        mActivity.startActivity(intent);
    }
}
