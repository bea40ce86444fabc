// Stand-in for the DexGuard runtime's root check (a commercial library no registry serves). It
// answers as on a device that is not rooted: by the library's convention, the number it was given.
package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;

public class RootDetector {

    public static int isDeviceRooted(Context context, int okValue) {
        return okValue;
    }
}
