/*
 * Callback contract with four methods: a callback taking an int code, showing and hiding progress,
 * and navBaseActivityFinish.
 */
package com.dradetor.mobile.library.data;

public interface ICallbackUtils {
    //共通介面
    void callBackFunction(int method);

    void showProgress(String inMessage, String doing);

    void hideProgress();

    void navBaseActivityFinish();

}
