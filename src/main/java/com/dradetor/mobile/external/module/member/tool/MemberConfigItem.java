/*
 * Holds the settings a caller fills in before MemberManager.setup: the Context that the manager
 * uses to read and write the saved member and to start its screen, the token and the two fhc
 * values that are passed on to MemberHelper.setup, a theme index, and a flag for hiding the return
 * button. The getters and setters check nothing.
 */
package com.dradetor.mobile.external.module.member.tool;

import android.content.Context;

public class MemberConfigItem {
    private Context context;

    private String token;

    private String fhcId;

    private String fhcUrl;

    /**
     * Stays 0 unless a caller sets another index.
     */
    private int themeIndex = 0;

    private boolean isHiddenRetBtn;
    //region getter and setter
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFhcId() {
        return fhcId;
    }

    public void setFhcId(String fhcId) {
        this.fhcId = fhcId;
    }

    public String getFhcUrl() {
        return fhcUrl;
    }

    public void setFhcUrl(String fhcUrl) {
        this.fhcUrl = fhcUrl;
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    public void setThemeIndex(int themeIndex) {
        this.themeIndex = themeIndex;
    }

    public boolean isHiddenRetBtn() {
        return isHiddenRetBtn;
    }

    public void setHiddenRetBtn(boolean hiddenRetBtn) {
        isHiddenRetBtn = hiddenRetBtn;
    }
    //endregion
}
