/*
 * Builds alert dialogs with one or two buttons; each variant that shows a dialog makes it ignore
 * taps outside. showMessage and buildMessageDialog use the AndroidX dialog and set the message
 * whenever it is non-null. Both showDialog overloads use the framework dialog and also skip an
 * empty message. buildMessageDialog only returns the builder, so the caller must show it.
 */
package com.calvazo.mhbsdk.security;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class DialogHelper {

    /**
     * Shared by all showMessage calls; each call replaces it, so an open dialog sees the callback
     * passed most recently.
     */
    private static DialogCallback callback;

    /**
     * Show alert dialog
     *
     * @param context    The context
     * @param msg        The message to show in the dialog
     * @param btnTitle   The button title
     * @param callBackObj The callback kept for the button
     */
    public static void showMessage(Context context, final String msg, final String btnTitle, final DialogCallback callBackObj) {

        callback = callBackObj;

        AlertDialog.Builder adInput = new AlertDialog.Builder(context);

        if (msg != null) {
            adInput.setMessage(msg);
        }

        adInput.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    DialogCallback pendingCallback = callback;
                }

                dialog.dismiss();
            }
        });

        AlertDialog dialog = adInput.show();
        // Applied to the dialog returned by show, so only touches outside are blocked and the back
        // key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);

    }

    public static AlertDialog.Builder buildMessageDialog(Context context, final String msg, final String btnTitle) {
        AlertDialog.Builder adInput = new AlertDialog.Builder(context);

        if (msg != null) {
            adInput.setMessage(msg);
        }

        adInput.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return adInput;
    }

    public static void showDialog(Activity context, String msg, String btnTitle, DialogInterface.OnClickListener callBackObj) {
        android.app.AlertDialog.Builder adInput = new android.app.AlertDialog.Builder(context);

        if (msg != null && !msg.equals("")) {
            adInput.setMessage(msg);
        }

        // The caller's listener handles the click, and the framework dismisses the dialog after a
        // button listener runs.
        adInput.setPositiveButton(btnTitle, callBackObj);

        android.app.AlertDialog dialog = adInput.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    public static void showDialog(Activity context, String msg, String posBtnTitle, String negBtnTitle, DialogInterface.OnClickListener callBackObj1, DialogInterface.OnClickListener callBackObj2) {
        android.app.AlertDialog.Builder adInput = new android.app.AlertDialog.Builder(context);

        if (msg != null && !msg.equals("")) {
            adInput.setMessage(msg);
        }

        adInput.setPositiveButton(posBtnTitle, callBackObj1);

        // Either listener may be null, and that button then only dismisses the dialog.
        adInput.setNegativeButton(negBtnTitle, callBackObj2);

        android.app.AlertDialog dialog = adInput.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Declares no methods, so it carries no behaviour of its own.
     */
    public interface DialogCallback {
    }
}
