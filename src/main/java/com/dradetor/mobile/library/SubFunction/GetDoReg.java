/*
 * Books an outpatient registration for a patient in a chosen schedule slot through the SOAP
 * service, on a background task. The static booking method creates a Booking task, which builds
 * the request from PatientItem and ScheduleItem and parses the reply. It then passes four values
 * to Callback.getDoRegDidFinish: the success flag, a message for the user, the returned DoRegItem
 * and the same ScheduleItem it was given.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.DoRegItem;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.ScheduleItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;

public class GetDoReg {

    // Custom Callback method
    public interface Callback {
        /**
         * This method will be invoked when GetData task is over.
         *
         * @param isSuccessful Get DoReg message from Internet successful or not.
         */
        void getDoRegDidFinish(boolean isSuccessful, String msg, DoRegItem doRegItem, ScheduleItem scheduleItem);
    }

    /**
     * Each call starts a separate task that holds its own inputs and results, so concurrent
     * bookings share no state.
     */
    public static void booking(PatientItem patientItem, ScheduleItem scheduleItem, Callback callback) {
        new Booking(patientItem, scheduleItem, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class Booking extends AsyncTask<Void, Void, Void> {

        private final PatientItem patientItem;
        private final ScheduleItem scheduleItem;
        private final Callback callback;
        /**
         * Defaults used when nothing is set: a non-200 response reports failure with an empty
         * message and a null DoRegItem.
         */
        private boolean isSuccessful = false;
        private String msg = "";
        private DoRegItem doRegItem;

        private Booking(PatientItem patientItem, ScheduleItem scheduleItem, Callback callback) {
            this.patientItem = patientItem;
            this.scheduleItem = scheduleItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
            params.setTag(101);

            try {
                HashMap<String, String> params2 = new HashMap<>();
                params2.put("hospitalID", ApplicationShare.getCommonList().getHospitalID());
                params2.put("language", "zh-TW");
                params2.put("patNumber", "");
                params2.put("idNumber", patientItem.getIdNumber());
                params2.put("idType", "2");
                params2.put("birthday", patientItem.getBirthday());
                params2.put("opdDate", scheduleItem.getOpdDate());
                params2.put("deptID", scheduleItem.getDeptID());
                params2.put("opdTimeID", scheduleItem.getOpdTimeID());
                params2.put("doctorID", scheduleItem.getDoctorID());
                params2.put("roomID", scheduleItem.getRoomID());
                params2.put("authKey", "");

                // The request body comes from the tcmg/GetDoReg.xml template filled with the
                // patient and slot fields above.
                String sXml = CommonList.getXMLString("tcmg/GetDoReg.xml", params2);
                TaskReturn taskReturn = NetworkHelper.postSOAP(params, sXml, "");

                if (taskReturn.getResponseCode() == 200) {
                    // JSON is the text between the GetDoRegResult tags; a missing tag throws into
                    // the catch, which sets the network-problem message.
                    String str_json = taskReturn.getResponseMessage().split("<GetDoRegResult>")[1].split("</GetDoRegResult>")[0];
                    Gson gson = new Gson();
                    TcmgReturnItem finalReturn = gson.fromJson(str_json, TcmgReturnItem.class);


                    // Unlike the other fetchers here, this comparison ignores case, so "y" also
                    // counts as success.
                    if (finalReturn.getIsSuccess().equalsIgnoreCase("Y")) {
                        // Only the first result entry is used; an empty result list throws here
                        // and ends in the catch branch.
                        doRegItem = gson.fromJson(gson.toJson(finalReturn.getResultList().get(0)), DoRegItem.class);
                        // The success text includes the registration number from DoRegItem and the
                        // slot's date, time text, department name and doctor name.
                        msg = String.format(Locale.TAIWAN,
                                "已經掛號完成!!您的看診序號為 : %s號，提醒您!看診請務必至診間完成報到，日期 %s %s %s %s 醫師",
                                doRegItem.getRegNumber(), scheduleItem.getOpdDate(), scheduleItem.getTimeCH(), scheduleItem.getDeptName(), scheduleItem.getDoctorName());
                        isSuccessful = true;
                    } else {
                        // Every occurrence of "OK" is removed from the server message; e.g. "OK:
                        // slot full" becomes ": slot full".
                        msg = finalReturn.getMessage().replace("OK", "");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a parse error, ends here. The message asks the user to
                // check with the registration query, because the request may already have reached
                // the server.
                msg = "目前發生網路問題，無法確定是否已經掛號完成，請使用\"查詢掛號\"功能檢查是否已經完成。";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The ScheduleItem is handed back so the caller can tie the outcome to the slot it
            // requested.
            if (callback != null) {
                callback.getDoRegDidFinish(isSuccessful, msg, doRegItem, scheduleItem);
            }
        }
    }
}
