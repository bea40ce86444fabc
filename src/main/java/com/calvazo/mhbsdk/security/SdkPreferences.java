/*
 * Wraps one private SharedPreferences file in a process-wide singleton: init must run with a
 * Context before getInstance, which returns null until then. Writes use apply, so they are saved
 * in the background while reads right after already see the new value. Missing keys read as null.
 */
package com.calvazo.mhbsdk.security;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The SDK's settings: the SharedPreferences file named after the host package. MHBList scans the
 * same file for "File_Ticket_" keys, and MHB reads the token stored under such a key.
 */
public final class SdkPreferences {

    private static SdkPreferences instance;

    private final SharedPreferences preferences;

    private SdkPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Calling init again replaces the singleton with a fresh wrapper over the same file.
        instance = new SdkPreferences(context);
    }

    public static SdkPreferences getInstance() {
        return instance;
    }

    /**
     * MHB.configure stores the encrypted device uuid under its own key, which is blank in the
     * tree; this reads that same key.
     */
    public String getDeviceUuid() {
        return getString("");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * Removes the key in the background via apply; removing an absent key changes nothing.
     */
    public void remove2(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * The AES/GCM IV that CryptoUtil.decryptAes uses, kept as hex text.
     */
    public byte[] getIv() {
        // A missing iv key passes null on to hexToBytes.
        return CryptoUtil.hexToBytes(getString("iv"));
    }
}
