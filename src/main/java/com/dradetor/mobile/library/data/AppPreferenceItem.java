/*
 * Keeps three user settings in memory and persists them as one JSON object, stored as a string
 * under a single key in a private SharedPreferences file. save builds the JSON, passes it through
 * ZipUtils.gxzip and writes it. load reads that string, passes it through ZipUtils.gxunzip and
 * copies back the keys it finds. Until load runs, the getters report the field defaults. Both
 * methods return this so calls can chain, e.g. new AppPreferenceItem().load().getSelectZone().
 */
package com.dradetor.mobile.library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.ZipUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferenceItem {
    private final String PreferencesFileName = "FMPreference";
    private final String PreferencesKey = "AppPreference";
    private int selectZone=-1;//this must be -1 for it's the default value
    private Boolean askPhonePermission = false;
    private Boolean showPrivacy = true;

    //初始化建構
    public AppPreferenceItem(){
    }

    public AppPreferenceItem load() {
        SharedPreferences preferences;
        preferences = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);
        String dataStr = preferences.getString(PreferencesKey,"");

        // An empty or absent stored string skips parsing, so a first run keeps the defaults.
        if(!TextUtils.isEmpty(dataStr)){
            //load first;
            dataStr = ZipUtils.gxunzip(dataStr);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(dataStr);
                // Keys are read in this order. A JSONException on one, such as a non-number under
                // selectZone, stops the rest, and fields read before it keep their new values.
                if(!jsonObject.isNull("selectZone"))
                    selectZone = jsonObject.getInt("selectZone");
                if(!jsonObject.isNull("askPhonePermission"))
                    askPhonePermission = jsonObject.getBoolean("askPhonePermission");
                if(!jsonObject.isNull("showPrivacy"))
                    showPrivacy = jsonObject.getBoolean("showPrivacy");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }


    public AppPreferenceItem save(){
        SharedPreferences getPreferences;
        getPreferences = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);
        JSONObject data = new JSONObject();
        try {
            data.put("selectZone",selectZone);
            // A null Boolean passed to put removes the key instead of storing it, so the next load
            // leaves that field at its default; the same holds for showPrivacy.
            data.put("askPhonePermission",askPhonePermission);
            data.put("showPrivacy",showPrivacy);
            String output = ZipUtils.gxzip(data.toString());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            getPreferences.edit().putString(PreferencesKey, output).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public int getSelectZone() {
        return selectZone;
    }

    public void setSelectZone(int selectZone) {
        this.selectZone = selectZone;
    }

    public Boolean getAskPhonePermission() {
        return askPhonePermission;
    }

    public void setAskPhonePermission(Boolean askPhonePermission) {
        this.askPhonePermission = askPhonePermission;
    }

    public Boolean getShowPrivacy() {
        return showPrivacy;
    }

    public void setShowPrivacy(Boolean showPrivacy) {
        this.showPrivacy = showPrivacy;
    }
}
