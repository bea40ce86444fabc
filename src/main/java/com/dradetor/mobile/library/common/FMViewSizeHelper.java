/*
 * Converts dp to pixels by multiplying by the display density; at density 2.0, 16 dp gives 32 px.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;

public class FMViewSizeHelper {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
