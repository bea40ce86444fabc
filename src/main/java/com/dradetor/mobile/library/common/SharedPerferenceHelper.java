/*
 * Reads and writes string values in Android SharedPreferences files and keeps an in-memory
 * snapshot of one file's entries and key list. The two-argument constructor and each saveItTo
 * refresh that snapshot. getData(key), getIntData and getAllKeys read only from the snapshot,
 * while getData(fileName, key) reads storage directly. removeAllValue clears a file without
 * touching the snapshot, so snapshot reads can still return cleared values until the next save or
 * a new instance.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class SharedPerferenceHelper {

    /**
     * Snapshot of the last file loaded or saved; null when the one-argument constructor was used
     * and nothing has been saved yet.
     */
    private Map<String, ?> perferenceMap;
    private ArrayList<String> allKeys;
    private String fileName;

    private Context context;

    /**
     * Leaves fileName, the snapshot and the key list null until a saveItTo call fills the
     * snapshot.
     */
    public SharedPerferenceHelper(Context c) {
        this.context = c;
    }

    public SharedPerferenceHelper(Context c, String fileName) {
        this.context = c;
        setFileName(fileName);
        SharedPreferences mSharedPreferences = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        perferenceMap = mSharedPreferences.getAll();
        setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
    }

    /**
     * commit writes synchronously; the snapshot is then replaced by this file's entries, even when
     * fileName differs from the one this helper was built with.
     */
    public void saveItTo(String fileName, String key, String value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(key, value);
        mEditor.commit();

        perferenceMap = mSharedPreferences.getAll();
        setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
    }

    public void removeAllValue(String fileName) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.clear();
        mEditor.commit();
    }

    public void saveItTo(String key, String value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(key, value);
        mEditor.commit();

        perferenceMap = mSharedPreferences.getAll();
        setAllKeys(new ArrayList<String>(perferenceMap.keySet()));
    }

    public String getData(String fileName, String key) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Returns "nil" when the key is absent.
        String result = mSharedPreferences.getString(key, "nil");
        return result;
    }

    /**
     * Returns an empty string when no snapshot exists, null when the key is absent, and otherwise
     * the stored value's toString.
     */
    public String getData(String key) {
        String result = new String();
        if (perferenceMap != null) {
            if (perferenceMap.get(key) != null) {
                result = perferenceMap.get(key).toString();
            }else {
                result = null;
            }
        }

        return result;
    }

    public int getIntData(String key) {
        // -1 when no snapshot exists or the key is absent, which cannot be told apart from a
        // stored -1; text that is not an integer throws NumberFormatException.
        int result = -1;
        if (perferenceMap != null) {
            if (perferenceMap.get(key) != null) {
                String str = perferenceMap.get(key).toString();
                result = Integer.parseInt(str);
            }
        }

        return result;
    }

    /**
     * Returns the snapshot's key list itself, not a copy.
     */
    public ArrayList<String> getAllKeys() {
        return allKeys;
    }

    public void setAllKeys(ArrayList<String> allKeys) {
        this.allKeys = allKeys;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
