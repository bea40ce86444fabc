/*
 * Callback interface with three methods, receiving a Bundle, an int code or a JSON array; two of
 * them share one overloaded name.
 */
package com.dradetor.mobile.library.common;

import android.os.Bundle;

import org.json.JSONArray;

public interface GetInternetDataCallBack {  
    public void getMessageFromSubClassByBundle(Bundle b);
    public void getMessageFromSubClass(int code);
    public void getMessageFromSubClassByBundle(JSONArray jsonArray);
}
