/*
 * Helpers that make TextView text clickable. linkifyText wraps the first occurrence of a keyword
 * in a span whose click passes the package name to CategoryHelper.openAppOrMarket, and sets
 * LinkMovementMethod so the span receives taps. setNoteLinks lets Linkify turn web addresses
 * already in the view's text into links.
 */
package com.calvazo.mhbsdk.security;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.calvazo.mhbsdk.domain.CategoryHelper;

public final class SpanUtils {

    /**
     * Shows text with its first keyword as a link that opens the app named by packageName, or its
     * store page when it is not installed.
     */
    public static void linkifyText(final Activity activity, TextView textView, String text, String keyword, final String packageName) {
        SpannableString span = new SpannableString(text);
        int start = text.indexOf(keyword);
        // An empty keyword would match at 0 and give a zero-length span, so it is skipped, and a
        // keyword that is not found (-1) leaves the text plain.
        if (!TextUtils.isEmpty(keyword) && start >= 0) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    CategoryHelper.openAppOrMarket(activity, packageName);
                }
            }, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Makes the web addresses in the note text clickable.
     */
    public static void setNoteLinks(Activity activity, TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }
}
