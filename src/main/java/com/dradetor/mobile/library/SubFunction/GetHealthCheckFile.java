/*
 * Downloads one health-check PDF over HTTP into local storage and reports whether it succeeded.
 * getData creates a fresh RequestData, sets its directory, file name and callback, and executes
 * it. The URL is a fixed base plus fileName, passed through ServerSetting.apply. getRequestData
 * returns the most recently started task.
 */
package com.dradetor.mobile.library.SubFunction;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import com.dradetor.mobile.library.network.ServerSetting;

public class GetHealthCheckFile {

    public interface Callback{
        void getHealthCheckFileDidFinish(boolean isSuccessful);
    }

    public static class RequestData extends AsyncTask<Void,Void,Void> {
        /**
         * The directory string is concatenated directly with fileName, so it needs a trailing
         * separator: "/files/" + "a.pdf" gives "/files/a.pdf".
         */
        private String directory, fileName;
        private Callback callback;
        private boolean isSuccessful= false;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                isSuccessful = false;
                String url = "https://files.example/healthcheck/pdf/" + fileName;
                URL documentUrl = new URL(ServerSetting.apply(url));
                HttpURLConnection connection = (HttpURLConnection) documentUrl.openConnection();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(new File(directory + fileName));
                // Copies in chunks through a 1 MiB buffer. read returns -1 at end of stream, which
                // ends the loop.
                byte[] bytes = new byte[1024 * 1024];

                int read;
                while((read = inputStream.read(bytes)) > 0){
                    outputStream.write(bytes, 0, read);
                }
                outputStream.close();
                // Set only after every byte has been written and the file closed; any exception
                // leaves it false.
                isSuccessful = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // For android.os.AsyncTask this runs on the UI thread after doInBackground returns.
            if(callback != null){
                callback.getHealthCheckFileDidFinish(isSuccessful);
            }
        }
    }

    private RequestData requestData;

    /**
     * Each call replaces requestData with a new task; earlier tasks keep running and still report
     * to their own callbacks.
     */
    public void getData(String directory, String fileName, Callback callback){
        requestData = new RequestData();
        requestData.directory = directory;
        requestData.fileName = fileName;
        requestData.callback = callback;
        requestData.execute();
    }

    public RequestData getRequestData() {
        return requestData;
    }
}
