// Stand-in for the DexGuard runtime's emulator check (a commercial library no registry serves). It
// answers as on a real device: by the library's convention, the number it was given.
package com.guardsquare.dexguard.runtime.detection;

import android.content.Context;

public class EmulatorDetector {

    public static int isRunningInEmulator(Context context, int okValue) {
        return okValue;
    }
}
