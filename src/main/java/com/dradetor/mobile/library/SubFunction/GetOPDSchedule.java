/*
 * Fetches a doctor's or department's clinic schedule over SOAP for the days from today through
 * bookingDay days ahead, and exposes it grouped by clinic date. Each startToGetData call launches
 * its own GetData task on the thread-pool executor, so calls can overlap. Each task parses into
 * its own map and copies it into the shared scheduleData only on the main thread. It then tells
 * the context, which must implement Callback. A task that finishes later overwrites the results of
 * earlier ones.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.AppMemoItem;
import com.dradetor.mobile.library.data.DisplayTimeItem;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class GetOPDSchedule
{
    private final AppMemoItem memoItem;
    /**
     * Keyed by opdDate in yyyyMMdd form; null until the first task finishes, and set to an empty
     * map by a failed task.
     */
    private HashMap<String, ArrayList<ScheduleItem>> scheduleData;

    public interface Callback
    {
        void getOPDScheduleDidFinish(boolean isSuccess, String deptID);
    }

    public GetOPDSchedule(AppMemoItem memoItem)
    {
        this.memoItem = memoItem;
    }

    /**
     * An empty doctorID asks for the whole department.
     */
    public void startToGetData(Context context, String deptID, int bookingDay)
    {
        startToGetData(context, "", deptID, bookingDay);
    }

    public void startToGetData(Context context, String doctorID, String deptID, int bookingDay)
    {
        new GetData(context, doctorID, deptID, bookingDay).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public HashMap<String, ArrayList<ScheduleItem>> getScheduleData()
    {
        return scheduleData;
    }

    private class GetData extends AsyncTask<Void, Void, Void>
    {
        private final Callback callback;
        private boolean isSuccess = false;
        private final String doctorID;
        private final String deptID;
        private final int bookingDay;
        private HashMap<String, ArrayList<ScheduleItem>> taskScheduleData;

        public GetData(Context context, String doctorID, String deptID, int bookingDay)
        {
            // The cast throws ClassCastException at construction, inside startToGetData, when the
            // context does not implement Callback.
            callback = (Callback)context;
            this.doctorID = doctorID;
            this.deptID = deptID;
            this.bookingDay = bookingDay;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Starting with an empty map means onPostExecute hands out an empty, non-null map on
            // every failure path.
            taskScheduleData = new HashMap<>();

            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
            taskParams.setTag(101);

            try
            {
                Date today = new Date();
                Calendar calendar = Calendar.getInstance(Locale.TAIWAN);
                calendar.setTime(today);
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
                String beginDate = dateFormat.format(calendar.getTime());
                // The end date is bookingDay calendar days after today, with Calendar rolling over
                // months and years. A bookingDay of 0 asks for today only, and a negative value
                // gives an end before the start.
                calendar.add(Calendar.DATE, bookingDay);
                String endDate = dateFormat.format(calendar.getTime());
                HashMap<String, String> map = new HashMap<>();
                map.put("hospitalID", ApplicationShare.getCommonList().getHospitalID());
                map.put("opdBeginDate", beginDate);
                map.put("opdEndDate", endDate);
                map.put("doctorID", doctorID);
                map.put("deptID", deptID);
                map.put("language", "zh-TW");
                map.put("authKey", "");
                String xmlString = CommonList.getXMLString("tcmg/GetOPDSchedule.xml", map);
                TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, xmlString, "");
                if (taskReturn.getResponseCode() == 200)
                {
                    // Takes the text between the result tags; if the opening tag is missing, index
                    // 1 does not exist and the exception turns the call into a failure.
                    String result = taskReturn.getResponseMessage().split("<GetOPDScheduleResult>")[1];
                    result = result.split("</GetOPDScheduleResult>")[0];

                    for (HashMap<String, String> replaceItem : memoItem.getReplaceString())
                    {
                        result = result.replaceAll(Pattern.quote(replaceItem.get("source")), replaceItem.get("replace"));
                    }

                    Gson gson = new Gson();
                    TcmgReturnItem returnItem = gson.fromJson(result, TcmgReturnItem.class);

                    if (!returnItem.getIsSuccess().equals("Y"))
                    {
                        return null;
                    }

                    ArrayList<ScheduleItem> itemArrayList = new ArrayList<>();
                    for (HashMap<String, String> resultItem : returnItem.getResultList())
                    {
                        // Round-trips each raw string map through JSON so Gson can fill the typed
                        // ScheduleItem fields.
                        ScheduleItem scheduleItem = gson.fromJson(gson.toJson(resultItem), ScheduleItem.class);
                        scheduleItem.setDisplayTimeItem(new DisplayTimeItem(scheduleItem.getOpdDate(), "yyyyMMdd"));
                        itemArrayList.add(scheduleItem);
                    }

                    // Example: three items on one date and one on another give two keys, with
                    // lists of three and one in response order.
                    HashMap<String, ArrayList<ScheduleItem>> itemHashMap = new HashMap<>();
                    for (ScheduleItem scheduleItem:itemArrayList)
                    {
                        String date = scheduleItem.getOpdDate();
                        ArrayList<ScheduleItem> subData = itemHashMap.get(date);
                        if (subData == null)
                        {
                            subData = new ArrayList<>();
                        }
                        subData.add(scheduleItem);
                        itemHashMap.put(date, subData);
                    }

                    taskScheduleData = itemHashMap;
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
            // Assigned on the main thread whatever the outcome, before the callback reads it;
            // passing deptID lets the receiver tell overlapping responses apart.
            scheduleData = taskScheduleData;
            if (callback != null)
            {
                callback.getOPDScheduleDidFinish(isSuccess, deptID);
            }
        }
    }
}
