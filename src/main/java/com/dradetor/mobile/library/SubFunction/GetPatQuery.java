/*
 * Looks up a patient's record over SOAP from an ID number and birthday and returns the first match
 * through a callback. query starts a Query task on the thread-pool executor. The task keeps its
 * own result and calls back on the main thread, so nothing is shared between calls.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.PatQueryItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.HashMap;

public class GetPatQuery
{
    public static void query(PatientItem patientItem, Callback callback)
    {
        new Query(patientItem, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface Callback
    {
        void getPatQueryDidFinish(boolean result, PatQueryItem patQueryItem);
    }

    /**
     * Static, so the task holds only the patient and callback, not an enclosing instance.
     */
    private static class Query extends AsyncTask<Void, Void, Void>
    {
        private final PatientItem patientItem;
        private final Callback callback;
        private boolean isSuccess = false;

        private PatQueryItem patQueryItem;

        private Query(PatientItem patientItem, Callback callback)
        {
            this.patientItem = patientItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
            taskParams.setTag(101);

            try
            {
                HashMap<String, String> map = new HashMap<>();
                map.put("hospital", ApplicationShare.getCommonList().getHospitalID());
                map.put("patNumber", "");
                map.put("idNumber", patientItem.getIdNumber());
                map.put("idType", "2");
                map.put("birthday", patientItem.getBirthday());
                map.put("language", "zh-TW");
                map.put("allowOther", "Y");
                map.put("authKey", "");
                // patNumber and authKey are sent empty; the lookup relies on the ID number and
                // birthday.
                String xmlString = CommonList.getXMLString("tcmg/GetPatQueryEx.xml", map);
                TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, xmlString, "");
                if (taskReturn.getResponseCode() == 200)
                {
                    // A missing result tag makes index 1 fail, which the catch turns into a failed
                    // query with a null item.
                    String result = taskReturn.getResponseMessage().split("<GetPatQueryExResult>")[1];
                    result = result.split("</GetPatQueryExResult>")[0];
                    Gson gson = new Gson();
                    TcmgReturnItem returnItem = gson.fromJson(result, TcmgReturnItem.class);

                    if (!returnItem.getIsSuccess().equals("Y"))
                    {
                        return null;
                    }

                    // Only the first result entry is used; an empty result list throws here, and
                    // the callback gets false with a null item.
                    patQueryItem = gson.fromJson(gson.toJson(returnItem.getResultList().get(0)), PatQueryItem.class);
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
            // The callback runs on the main thread and receives false and null on every failure
            // path.
            if (callback != null)
            {
                callback.getPatQueryDidFinish(isSuccess, patQueryItem);
            }
        }
    }
}
