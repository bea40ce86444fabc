/*
 * Callbacks an implementer provides to finish a base activity and to show or hide progress.
 */
package com.dradetor.mobile.external.module.library.data;

public interface ICallbackUtils {
    public void navBaseActivityFinish();
    public void showProgress(String title,
                             String message);
    public void hideProgress();
}
