package com.dradetor.mobile.external.module.library.network;

import java.util.HashMap;

/** What NetworkHelper got back: the request's tag, the HTTP status, the body and the cookies. */
public class TaskReturn {
    private int tag;
    private int responseCode;
    private String responseMessage;
    private String cookieString;
    private HashMap<String, String> cookieMap;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setCookieString(String cookieString) {
        this.cookieString = cookieString;
    }

    public void setCookieMap(HashMap<String, String> cookieMap) {
        this.cookieMap = cookieMap;
    }
}
