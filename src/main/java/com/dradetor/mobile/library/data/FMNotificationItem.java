/*
 * Builds the four values of a notification registration and exposes them as a string map for
 * posting.
 */
package com.dradetor.mobile.library.data;

import com.dradetor.mobile.library.common.ApplicationShare;

import java.util.HashMap;

public class FMNotificationItem {
    private String index;
    private String birthday;//生日
    private String osType;
    private String token;

    /**
     * osType is fixed to "1", and the token is read once from the "RemindPlst" preferences, so a
     * token saved later is not seen. When no token is stored, the token is the four-letter text
     * "null", not a null reference.
     */
    public FMNotificationItem(String index, String birthday) {
        this.index = index;
        this.birthday = birthday;
        this.osType = "1";
        this.token = ApplicationShare.getAppContext().getSharedPreferences("RemindPlst", 0).getString("token", "null");

    }
    public HashMap<String, String> toPostData() {
        HashMap<String, String> data = new HashMap<>();
        data.put("index", this.index);
        data.put("birthday", this.birthday);
        data.put("osType", this.osType);
        data.put("token", this.token);
        return data;

    }
    public String getIndex() {return this.index;}
    public String getBirthday() {
        return this.birthday;
    }
    public String getOsType() {return this.osType;}
    public String getToken() {return this.token;}
}
