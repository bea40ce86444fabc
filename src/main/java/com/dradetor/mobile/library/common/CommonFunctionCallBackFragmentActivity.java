/*
 * Base activity that shows a cancellable progress cover and keeps the shared application object in
 * step with the activity lifecycle. onStart registers the page through share.changeParent and
 * clears the go-to-next-page flag. backToMenu and navBaseActivityFinish set that flag before
 * finishing, so onPause then leaves logging and share running. When the user leaves without the
 * flag set, onUserLeaveHint stores a timestamp in the Timer preferences. On the next onResume the
 * page finishes if more than five minutes have passed; otherwise the timestamp is cleared.
 */
package com.dradetor.mobile.library.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.data.ICallbackUtils;

public class CommonFunctionCallBackFragmentActivity extends FragmentActivity implements ICallbackUtils {
    private ProgressDialog progressDialog = null;
    protected final Context context = this;
    protected ApplicationShare share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        share = (ApplicationShare) getApplication();
        setTheme(R.style.AppTheme);
    }

    protected void coverCancel() {
        hideCover();
        backToMenu();
    }

    protected void showCover(String title, String message) {
        // Cancelling the dialog with the back key goes through coverCancel, which hides the cover
        // and then finishes the page via backToMenu.
        progressDialog = ProgressDialog.show(context, title, message, true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                coverCancel();
            }
        });
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void hideCover() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        share.setGotoNextPage(false);
        share.changeParent(this.getClass().getSimpleName(), this);
        share.cf.startLog("YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onResume() {
        super.onResume();
        share.cf.nslog("onResume");
        // The continue flag is cleared in onUserLeaveHint, so returning from the background
        // restarts share before the elapsed time is checked.
        if (!share.isContinue()) {
            share.restart();
        }
        SharedPreferences setting = context.getSharedPreferences("Timer", 0);
        long time = setting.getLong("EnterBackground", 0);
        // A stored value of zero means no timestamp. For example, leaving at t and resuming at
        // t+300001 ms finishes the page. Resuming at t+200000 resets the value to zero, so a later
        // resume does not reuse the old time.
        if (time != 0) {
            // 背景停留超過五分鐘則關閉頁面
            if (System.currentTimeMillis() - time > 300000)
            {
                finish();
                return;
            } else
                setting.edit().putLong("EnterBackground", 0).apply();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("onPause");
        // This runs only when the page was not left through backToMenu or navBaseActivityFinish,
        // both of which set the flag first.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    public      void returnToMenu(View view) {
        backToMenu();
    }

    protected void backToMenu() {
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    public void callBackFunction(int code) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both finish the page through backToMenu. The key code is then replaced
        // with KEYCODE_0, so the superclass treats it as an ordinary digit key rather than as
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
        {
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The timestamp written here is what onResume compares against its 300000 ms limit.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            context.getSharedPreferences("Timer", 0).edit().putLong("EnterBackground", System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void navBaseActivityFinish() {
        share.setGotoNextPage(true);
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
