/*
 * Fetches the news list for the currently selected hospital from the SOAP service. startToGetData
 * starts a GetData task on the pool executor. Its doInBackground posts the GetNews XML request,
 * cuts the JSON out of the GetNewsResult element and turns each result entry into a NewsItem. It
 * stores the outcome in fields that onPostExecute passes to the Callback.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.NewsItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class GetNews {
    public interface Callback {
        public void getNewsDidFinish(boolean isSuccess, ArrayList<NewsItem> data );
    }

    private static class GetData extends AsyncTask<Void, Void, Void> {
        private final Callback callback;
        private boolean isSuccessful = false;
        private ArrayList<NewsItem> newsItemList;

        private GetData(Callback callback) {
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
                // The hospital ID is read when the task runs, so the news follows whichever
                // hospital is selected at that moment.
                parameters.put("hospital", ApplicationShare.getCommonList().getHospitalID());
                parameters.put("newsType", "1");
                parameters.put("language", "zh-TW");
                parameters.put("authKey", "");

                String xmlString = CommonList.getXMLString("tcmg/GetNews.xml",parameters);
                taskReturn = NetworkHelper.postSOAP(taskParam, xmlString, "");

                if (taskReturn.getResponseCode() == 200){
                    // If the opening tag is missing, index 1 throws; the catch below turns that
                    // into a failed call.
                    String message = taskReturn.getResponseMessage().split("<GetNewsResult>")[1];
                    String dataString = message.split("</GetNewsResult>")[0];

                    Gson gson = new Gson();
                    TcmgReturnItem returnItem = gson.fromJson(dataString, TcmgReturnItem.class);
                    // Any value other than "Y" leaves success false and the list null.
                    if (returnItem.getIsSuccess().equals("Y")){
                        ArrayList<NewsItem> list = new ArrayList<>();
                        for (HashMap<String, String> item: returnItem.getResultList()){
                            // Keeps the server's order; an empty result list gives an empty list
                            // with success true.
                            list.add(gson.fromJson(gson.toJson(item), NewsItem.class));
                        }

                        isSuccessful = true;
                        newsItemList = list;
                    }
                }
            } catch (Exception e){
                // The callback still runs afterwards, with false.
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (callback != null){
                callback.getNewsDidFinish(isSuccessful, newsItemList);
            }
        }
    }

    public static void startToGetData(Callback callback){
        // Each call runs its own task, so overlapping calls each get their own callback.
        new GetData(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
