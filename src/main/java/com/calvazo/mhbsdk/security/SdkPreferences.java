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

    public void remove2(String key) {
        preferences.edit().remove(key).apply();
    }

    public void removeEntry(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * The AES/GCM IV that CryptoUtil.decryptAes uses, kept as hex text.
     */
    public byte[] getIv() {
        return hexToBytes(getString("iv"));
    }

    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
