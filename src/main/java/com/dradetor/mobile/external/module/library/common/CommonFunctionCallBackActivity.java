/*
 * Base activity that hides the title bar and shows or hides one cancellable progress dialog (the
 * cover). Back-key presses, cover cancellation and menu returns all go through backToMenu, which
 * by default finishes the activity. The ICallbackUtils methods delegate to these same helpers, so
 * other code can drive progress and finishing through that interface.
 */
package com.dradetor.mobile.external.module.library.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.dradetor.mobile.external.module.library.data.ICallbackUtils;

public class CommonFunctionCallBackActivity extends AppCompatActivity implements ICallbackUtils {
    protected final Context context = this;
    /**
     * Holds only the most recently shown cover, so hideCover can dismiss only that one.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before a subclass sets its content view, because window features cannot be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Reached from the cover's cancel listener. Subclasses can override it; the default dismisses
     * the cover and leaves through backToMenu.
     */
    protected void coverCancel() {
        // Stop the process here
        hideCover();
        backToMenu();
    }

    protected void showCover(String title, String message) {
        // Indeterminate and cancellable. Cancelling with the back key runs coverCancel.
        progressDialog = ProgressDialog.show(context, title, message, true,
                true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        coverCancel();
                    }
                });
        // Taps outside the dialog don't cancel it, so the back key is the only way to cancel.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    protected void hideCover() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    /**
     * Takes a View so it fits the click-handler signature; it only forwards to backToMenu.
     */
    public void returnToMenu(View v) {
        backToMenu();
    }
    protected void backToMenu() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (and Home, if delivered) go through backToMenu. The key code is then swapped for
        // KEYCODE_0 so the superclass does not also run its own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void navBaseActivityFinish() {
        finish();
    }

    @Override
    public void showProgress(String title, String message) {
        showCover(title, message);
    }

    @Override
    public void hideProgress() {
        hideCover();
    }
}
