/*
 * Two static logging hooks whose bodies are empty, so calling them has no effect.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;

public class FlurryHelper {

    public static void startLoging(Context ctx, String apiKey) {

    }

    public static void stopLoging(Context ctx) {
    }
}
