/*
 * Dialog callback given to DialogHelper.showMessage when the session check fails; it only keeps
 * the detail activity.
 */
package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.security.DialogHelper;

/**
 * <p>Callback for the login failed dialog.
 */
final class LoginFailedListener implements DialogHelper.DialogCallback  {

    private MedicalDataDetailActivity outer;

    LoginFailedListener(MedicalDataDetailActivity outer) {
        this.outer = outer;
    }
}
