/*
 * Sends a check-in to a fixed web address. startToUpload takes the place from a barcode URL, fills
 * one reused parameter map with it, the ID and the phone, and starts an AsyncTask on the shared
 * thread pool. The background step calls NetworkHelper.get and sets the result flag and message
 * from the response code. onPostExecute then passes the flag, the place and the message to the
 * callback on the main thread.
 */
package com.dradetor.mobile.external.module.member.tool;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.external.module.library.data.SIGNResultItem;
import com.dradetor.mobile.external.module.library.network.NetworkHelper;
import com.dradetor.mobile.external.module.library.network.TaskParams;
import com.dradetor.mobile.external.module.library.network.TaskReturn;

import java.util.HashMap;

/**
 * Each instance sends one check-in request and reports its result to the callback.
 */
public class UploadSIGN_LOCATIONLOG {

    /**
     * Static, so each new instance replaces the Context that every instance returns from
     * getContext.
     */
    private static Context context;

    private final HashMap<String, String> paraMap;
    private String VPlaces;
    /**
     * The text of the last request's result: 填寫完成 or 填寫失敗.
     */
    private String errorMessage = "填寫失敗";
    /**
     * Written on the pool thread in doInBackground and read in onPostExecute, which runs after it.
     */
    public boolean isUploadData;
    private String Barcode_URL = "";

    private final Callback parentFunction;

    public interface Callback {
        void uploadLocationLogDidFinish(boolean result, String VPlaces, String errorMessage);
    }

    public UploadSIGN_LOCATIONLOG(Context context, Callback parentFunction) {
        UploadSIGN_LOCATIONLOG.context = context;
        this.parentFunction = parentFunction;

        paraMap = new HashMap<String, String>();

        isUploadData = false;
    }

    public void startToUpload(String VID, String VTel, String Barcode_URL) {
        // The part after the first "?" is used as VPlaces. Example: "a?b?c" gives "b". A URL with
        // nothing after a "?" is not sent.
        String[] VPlacesTemp = Barcode_URL.split("\\?");
        if (VPlacesTemp.length < 2) {
            return;
        }
        VPlaces = VPlacesTemp[1];
        this.Barcode_URL = Barcode_URL;
        // Cleared because one instance may upload again. New values replace the earlier request's
        // values.
        paraMap.clear();
        paraMap.put("VDate", "");
        paraMap.put("VID", VID);
        paraMap.put("VTel", VTel);
        paraMap.put("VPlaces", VPlaces);
        paraMap.put("VPS", "From APP");
        paraMap.put("send", "送出SUBMIT");

        // A new task is made on each call, because an AsyncTask can run only once.
        // THREAD_POOL_EXECUTOR lets it run beside other tasks instead of waiting on the serial
        // default executor.
        UploadBarCode uploadBarCode = new UploadBarCode();
        uploadBarCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class UploadBarCode extends AsyncTask<Void, Void, Void> {
        private SIGNResultItem signResultItem;

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = "https://webservices.clinic.example/med/intra_CheckC.asp";
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(url);
            taskParams.setParams(paraMap);
            taskParams.setTag(101);
            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                // Only HTTP 200 counts as done. Any other code, or an exception from the request,
                // sets the failure text and a false flag.
                if (taskReturn.getResponseCode() == 200) {
                    nslog(taskReturn.getResponseMessage());
                    errorMessage = "填寫完成";
                    isUploadData = true;
                } else {
                    errorMessage = "填寫失敗";
                    isUploadData = false;
                }
            } catch (Exception e) {
                errorMessage = "填寫失敗";
                isUploadData = false;
                nslog(e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground. With a null callback, the result stays
            // only in the fields.
            if (parentFunction != null) {
                parentFunction.uploadLocationLogDidFinish(isUploadData, VPlaces, errorMessage);
            }
        }
    }

    public void nslog(String str) {
        // Skips null text, such as an exception that has no message.
        if (str != null) {
            Log.d(this.getClass().getSimpleName(), str);
        }
    }

    public Context getContext() {
        return context;
    }
}
