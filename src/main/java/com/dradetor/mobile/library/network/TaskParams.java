/*
 * Carries one request's address, tag, parameters, headers and charset as mutable state for
 * NetworkHelper.
 */
package com.dradetor.mobile.library.network;

import java.util.HashMap;

/** A request for NetworkHelper: address, tag, form or query parameters, headers and charset. */
public class TaskParams {
    private String urlString;
    private int tag;
    /**
     * params starts as an empty map and setParams can replace it whole, while header is final and
     * is filled through the map that getHeader() returns.
     */
    private HashMap<String, String> params = new HashMap<>();
    private final HashMap<String, String> header = new HashMap<>();
    /**
     * Defaults to UTF-8 and has no setter, so every request uses it.
     */
    private String charsetString = "UTF-8";

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public String getCharsetString() {
        return charsetString;
    }
}
