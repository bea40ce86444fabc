/*
 * Base for screens that share an ApplicationShare object: each registers with it on start, starts
 * and stops the logging session, and offers progress and alert dialogs. A gotoNextPage flag in the
 * shared object separates moves inside the app from leaving it: navigation methods set it before
 * finishing, onStart clears it, and onPause closes the shared state only when it is clear. When
 * the user leaves, a time stamp is saved in the Timer preferences, and onResume finishes the
 * screen after more than five minutes away, except in ZoneSelect, which resets it.
 */
package com.dradetor.mobile.library.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.ZoneSelect;
import com.dradetor.mobile.library.data.ICallbackUtils;

public class CommonFunctionCallBackActivity extends AppCompatActivity implements ICallbackUtils {

    /**
     * Alias of this, usable as a Context inside anonymous listeners.
     */
    protected final Context context = this;
    protected ApplicationShare share;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, which holds as long as
        // subclasses set their layout after calling super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The Application object must be an ApplicationShare or this cast throws
        // ClassCastException; the lifecycle methods below all use share.
        share = (ApplicationShare) this.getApplication();
        this.setTheme(R.style.AppTheme);
    }

    protected void coverCancel() {
        this.hideCover();
        this.backToMenu();
    }

    protected void showCover(String title, String message) {
        // The dialog is cancelable, and cancelling it, for example with the back key, runs
        // coverCancel, which hides it and finishes the screen through backToMenu; touches outside
        // are ignored.
        this.progressDialog = ProgressDialog.show(this, title, message, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                coverCancel();
            }
        });
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
    }

    protected void hideCover() {
        // Does nothing when no dialog was shown or it is already closed.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the flag means a later onPause closes the shared state unless a navigation
        // method sets it again.
        this.share.setGotoNextPage(false);
        this.share.changeParent(getClass().getSimpleName(), this);
        this.share.cf.startLog("YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        share.cf.nslog("onResume");
        // If onUserLeaveHint marked the app as left, the shared state is restarted before the
        // timeout check.
        if (!share.isContinue()) share.restart();
        SharedPreferences pref = context.getSharedPreferences("Timer", MODE_PRIVATE);
        if (this instanceof ZoneSelect) {
            pref.edit().putLong("EnterBackground", 0).apply();
            return;
        }
        // A non-zero value is the time the user left; leaving at t and returning at t plus six
        // minutes gives 360000 ms, over 300000, so the screen finishes, while a shorter absence
        // only clears the stamp.
        long during = pref.getLong("EnterBackground", 0);
        if (during != 0) {
            long now = System.currentTimeMillis();
            long count = now - during;
            if (count > 5 * 60 * 1000) {
                this.finish();
                return;
            } else {
                pref.edit().putLong("EnterBackground", 0).apply();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("onPause");
        // Only pauses not caused by in-app navigation stop logging and close the shared state.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View view){
        this.backToMenu();
    }

    protected void backToMenu(){
        share.setGotoNextPage(true);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home both go through backToMenu; the key code is then replaced with KEYCODE_0
        // so the superclass handles the event as an ordinary key rather than as back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            this.backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void navBaseActivityFinish() {
        // Sets the flag before finishing, like backToMenu, so onPause keeps the shared state open.
        share.setGotoNextPage(true);
        this.finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Skipped when the flag shows in-app navigation; otherwise the app is marked as not
        // continuing, the handle is removed and the leave time is stored for the timeout in
        // onResume.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            SharedPreferences pref = context.getSharedPreferences("Timer", MODE_PRIVATE);
            pref.edit().putLong("EnterBackground", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void callBackFunction(int functionIdx){

    }

    public void showProgress(String title, String message) {
        showCover(title, message);
    }

    public void hideProgress() {
        hideCover();
    }

    /**
     * The callback may be null; when given it receives true, the only answer this one-button
     * dialog produces.
     */
    protected void showAlertDialog(String title, String message, final Callback callback) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton("好的，我瞭解了", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (callback!=null)
                    callback.userSelect(true);
            }
        });
        dialog.show();
    }

    /**
     * Receives the user's answer from showAlertDialog.
     */
    public interface Callback {
        void userSelect(boolean isSelectYes);
    }

}
