/*
 * Receivers of numbered callbacks, with or without one string parameter.
 */
package com.dradetor.mobile.library.common;

public interface CommonFunctionCallBack {
    public void callBackFunction(int functionId);
    public void callBackFunction(int functionId, String theParameter);
}
