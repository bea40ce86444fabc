/*
 * Downloads and decompresses a rest-table list, parses it as a JSON array of RestTableItem, and
 * keeps it on the outer instance for later reads. startToGetData runs a GetData task on the
 * thread-pool executor and reports the outcome to the given callback on the main thread.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.data.RestTableItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class GetRestTable
{
    /**
     * True after the first successful download and never reset.
     */
    private boolean isGetInternetData = false;

    /**
     * Null until a download succeeds; a failure keeps the previous list.
     */
    private ArrayList<RestTableItem> restTableItemList;

    public interface Callback
    {
        void getRestTableDidFinish(boolean isSuccess);
    }

    public GetRestTable() {}

    public void startToGetData(Callback callback)
    {
        new GetData(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isGetInternetData()
    {
        return isGetInternetData;
    }

    public ArrayList<RestTableItem> getRestTableItemList()
    {
        return restTableItemList;
    }

    private class GetData extends AsyncTask<Void, Void, Void>
    {
        private final Callback callback;
        private boolean isSuccess = false;

        public GetData(Callback callback)
        {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(ApplicationShare.getCommonList().getRestTable());
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200)
                {
                    String result = CommonFunction.decompress(taskReturn.getResponseMessage());
                    Gson gson = new Gson();
                    // The TypeToken keeps the element type that erasure would drop, so Gson builds
                    // RestTableItem objects rather than generic maps.
                    restTableItemList = gson.fromJson(result, new TypeToken<ArrayList<RestTableItem>>() {}.getType());
                    isGetInternetData = true;
                    isSuccess = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // The callback gets false after a non-200 reply or any exception; it is skipped when
            // null.
            if (callback != null)
            {
                callback.getRestTableDidFinish(isSuccess);
            }
        }
    }
}
