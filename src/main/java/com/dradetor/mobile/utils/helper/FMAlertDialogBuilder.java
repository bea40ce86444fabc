/*
 * Builds AlertDialogs whose context is wrapped so that views are inflated against a private
 * Resources copy. That copy reports density, scaled density and density dpi at 98% of the base
 * display's values, so dialog content measured in dp or sp comes out slightly smaller. Both
 * constructors route the caller's context through adjustAutoSize before the builder stores it.
 */
package com.dradetor.mobile.utils.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;

public class FMAlertDialogBuilder extends AlertDialog.Builder {

    public FMAlertDialogBuilder(Context context) {
        super(adjustAutoSize(context));
    }

    public FMAlertDialogBuilder(Context context, int themeResId) {
        super(adjustAutoSize(context), themeResId);
    }

    /**
     * The wrapper's instance initializer runs once per call, so each builder gets its own
     * Resources object and its own scaled values.
     */
    private static Context adjustAutoSize(Context base) {
        return new ContextWrapper(base) {

            // Own Resources copy scaled down to 98% of the display density
            private final float mDensity;
            private final float mScaledDensity;
            private final int mDensityDpi;
            private final Resources mResources;

            {
                Resources superResources = super.getResources();
                mResources = new Resources(superResources.getAssets(), superResources.getDisplayMetrics(), superResources.getConfiguration());
                final DisplayMetrics metrics = mResources.getDisplayMetrics();
                mDensity = metrics.density * 0.98f;
                mScaledDensity = metrics.scaledDensity * 0.98f;
                // The dpi is truncated after scaling, e.g. 480 * 0.98 = 470.4 becomes 470, while
                // density 3.0 becomes 2.94.
                mDensityDpi = (int) (metrics.densityDpi * 0.98f);
            }

            @Override
            public Resources getResources() {
                // The scaled values are written back on every call rather than once, so whatever
                // the metrics object holds at that moment is overwritten before mResources is
                // returned.
                final DisplayMetrics metrics = mResources.getDisplayMetrics();

                metrics.density = mDensity;
                metrics.scaledDensity = mScaledDensity;
                metrics.densityDpi = mDensityDpi;
                return mResources;
            }
        };
    }
}
