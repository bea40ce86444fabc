/*
 * Fetches the full content of one news item. startToGetData wraps the NewsItem and Callback in a
 * GetData task on the pool executor. Its doInBackground posts the GetNewsContent XML request with
 * the item's newsID, takes the JSON between the result tags and turns the first result entry into
 * a NewsContentItem. onPostExecute returns the same NewsItem along with the content, so a caller
 * with several requests in flight can tell which one finished.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.NewsContentItem;
import com.dradetor.mobile.library.data.NewsItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.HashMap;

public class GetNewsContent {
    public interface Callback {
        public void getNewsContentDidFinish(boolean isSuccess, NewsItem newsItem, NewsContentItem data);
    }

    private static class GetData extends AsyncTask<Void, Void, Void> {
        private final Callback callback;
        /**
         * Used to build the request and echoed back to the callback.
         */
        private final NewsItem newsItem;
        private boolean isSuccessful = false;
        private NewsContentItem newsContentItem;

        private GetData(NewsItem newsItem, Callback callback) {
            this.newsItem = newsItem;
            this.callback = callback;
        }


        @Override
        protected Void doInBackground(Void... params) {

            TaskParams taskParam = new TaskParams();
            taskParam.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
            taskParam.setTag(101);
            TaskReturn taskReturn;
            try {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("hospital", ApplicationShare.getCommonList().getHospitalID());
                parameters.put("newsType", "1");
                // A null newsItem throws here; the exception is caught and the call reports false.
                parameters.put("newsID", newsItem.getNewsID());
                parameters.put("language", "zh-TW");
                parameters.put("authKey", "");

                String xmlString = CommonList.getXMLString("tcmg/GetNewsContent.xml",parameters);
                taskReturn = NetworkHelper.postSOAP(taskParam, xmlString, "");

                if (taskReturn.getResponseCode() == 200){
                    String message = taskReturn.getResponseMessage().split("<GetNewsContentResult>")[1];
                    String dataString = message.split("</GetNewsContentResult>")[0];

                    Gson gson = new Gson();
                    TcmgReturnItem returnItem = gson.fromJson(dataString, TcmgReturnItem.class);
                    if (returnItem.getIsSuccess().equals("Y")){
                        // Only the first entry is used; an empty result list throws and is caught
                        // as a failure.
                        newsContentItem = gson.fromJson(gson.toJson(returnItem.getResultList().get(0)), NewsContentItem.class);

                        // url 網址中的& 需要自已處理
                        String processString = newsContentItem.getLinkAdds().replace("&amp;", "&");
                        newsContentItem.setLinkAdds(processString);

                        isSuccessful = true;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (callback != null){
                // Because of the order above, the content can be non-null even when isSuccessful
                // is false.
                callback.getNewsContentDidFinish(isSuccessful, newsItem, newsContentItem);
            }
        }
    }

    public static void startToGetData(NewsItem newsItem, Callback callback){
        new GetNewsContent.GetData(newsItem, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



}
