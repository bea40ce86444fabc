/*
 * Fetches a patient's registrations over SOAP and returns them, together with a message for the
 * user, through a callback. bookingReader starts a BookingReader task on the thread-pool executor.
 * The task applies the memo's text replacements to the response and parses each entry into a
 * RegQueryItem with a display date. It then calls back on the main thread.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.AppMemoItem;
import com.dradetor.mobile.library.data.DisplayTimeItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RegQueryItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class GetRegQuery
{
    public static void bookingReader(PatientItem patientItem, AppMemoItem memoItem, Callback callback)
    {
        new BookingReader(patientItem, memoItem, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface Callback
    {
        void getRegQueryDidFinish(boolean result, String memo, ArrayList<RegQueryItem> regQueryItemList);
    }

    private static class BookingReader extends AsyncTask<Void, Void, Void>
    {
        private final PatientItem patientItem;
        private final AppMemoItem memoItem;
        private final Callback callback;
        private boolean isSuccess = false;

        /**
         * Stays empty on network errors and exceptions. It holds the server's message when the
         * result flag is not Y, and a fixed notice when the call succeeds with no entries.
         */
        private String memo = "";

        /**
         * Null unless the call succeeds; an empty successful reply gives an empty list, not null.
         */
        private ArrayList<RegQueryItem> regQueryItemList;

        private BookingReader(PatientItem patientItem, AppMemoItem memoItem, Callback callback)
        {
            this.patientItem = patientItem;
            this.memoItem = memoItem;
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
                map.put("authKey", "");
                String xmlString = CommonList.getXMLString("tcmg/GetRegQuery.xml", map);
                TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, xmlString, "");
                if (taskReturn.getResponseCode() == 200)
                {
                    // Takes the text between the result tags; a missing opening tag throws,
                    // leaving isSuccess false and memo empty.
                    String result = taskReturn.getResponseMessage().split("<GetRegQueryResult>")[1];
                    result = result.split("</GetRegQueryResult>")[0];

                    for (HashMap<String, String> replaceItem : memoItem.getReplaceString())
                    {
                        // Each source string is matched literally thanks to Pattern.quote.
                        // Replacements run in list order, so a later rule sees the output of
                        // earlier ones.
                        result = result.replaceAll(Pattern.quote(replaceItem.get("source")), replaceItem.get("replace"));
                    }

                    Gson gson = new Gson();
                    TcmgReturnItem returnItem = gson.fromJson(result, TcmgReturnItem.class);

                    if (!returnItem.getIsSuccess().equals("Y"))
                    {
                        // The server's message is passed to the callback along with isSuccess
                        // false.
                        memo = returnItem.getMessage();
                        return null;
                    }

                    ArrayList<RegQueryItem> itemArrayList = new ArrayList<>();
                    for (HashMap<String, String> resultItem : returnItem.getResultList())
                    {
                        // Converts each raw string map to a RegQueryItem via a JSON round-trip,
                        // then attaches a display time parsed from opdDate as yyyyMMdd.
                        RegQueryItem regQueryItem = gson.fromJson(gson.toJson(resultItem), RegQueryItem.class);
                        regQueryItem.setDisplayTimeItem(new DisplayTimeItem(regQueryItem.getOpdDate(), "yyyyMMdd"));
                        itemArrayList.add(regQueryItem);
                    }
                    // No entries still counts as success; only memo signals the empty case.
                    if (itemArrayList.size() == 0)
                    {
                        memo = "沒有掛號資料";
                    }
                    regQueryItemList = itemArrayList;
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
            if (callback != null)
            {
                callback.getRegQueryDidFinish(isSuccess, memo, regQueryItemList);
            }
        }
    }
}
