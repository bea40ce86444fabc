/*
 * Sends a notification item's post data to a fixed server endpoint on a background thread and logs
 * the outcome. postToServer wraps the item in a PostToServer task. The task's doInBackground
 * builds the request, posts it through NetworkHelper and logs the result.
 */
package com.dradetor.mobile.library.SubFunction;

import android.util.Log;

import com.dradetor.mobile.library.data.FMNotificationItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.net.HttpURLConnection;

public class FMNotificationTool {
    public final static String TAG = "FMNotificationTool";
    public static void postToServer(FMNotificationItem item) {
        // Returns at once, without a result for the caller. The pool executor lets several posts
        // run at the same time.
        new PostToServer(item).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class PostToServer extends AsyncTask<Void, Void, Void> {

        private final FMNotificationItem notificationItem;
        private PostToServer(FMNotificationItem item) {
            this.notificationItem = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://203.0.113.23:8080/DBHServer/register");
            taskParams.setTag(101);

            taskParams.setParams(notificationItem.toPostData());

            try {
                TaskReturn tr = NetworkHelper.post(taskParams);
                // Only exactly 200 counts as success, so a 201 or 204 is logged as a failure.
                if(tr.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                    Log.d(TAG,tr.getResponseMessage());
                }else{
                    Log.d(TAG,"Post To Server Failed");
                }
            } catch (Exception e) {
                // Network or parsing errors are only printed, and the caller is never told.
                e.printStackTrace();
            }

            return null;
        }

    }
}
