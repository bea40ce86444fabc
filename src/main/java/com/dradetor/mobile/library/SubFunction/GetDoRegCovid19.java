/*
 * Books a registration for one schedule slot through the GetDoRegCovid19 SOAP call, on a
 * background task. booking starts a Booking task whose doInBackground sends the patient's
 * identity, the slot fields, and the cdcpttype and tel values taken from the ScheduleItem. It then
 * sets isSuccessful, msg and doRegItem, and onPostExecute passes all three, plus the same
 * ScheduleItem, to the callback.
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

public class GetDoRegCovid19 {

    private static class Booking extends AsyncTask<Void,Void,Void> {
        private final PatientItem patientItem;
        private final ScheduleItem scheduleItem;
        private final Callback callback;
        private boolean isSuccessful = false;
        private String msg = "";
        /**
         * Stays null unless the server reports success, so isSuccessful must be checked before it
         * is used.
         */
        private DoRegItem doRegItem;
        private Booking(PatientItem patientItem,
                        ScheduleItem scheduleItem,
                        Callback callback){
            this.patientItem = patientItem;
            this.scheduleItem = scheduleItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
            taskParams.setTag(101);
            try {

                HashMap<String, String> map = new HashMap<>();
                map.put("hospitalID", ApplicationShare.getCommonList().getHospitalID());
                map.put("language", "zh-TW");
                map.put("patNumber", "");
                map.put("idNumber", patientItem.getIdNumber());
                map.put("idType", "2");
                map.put("birthday", patientItem.getBirthday());
                map.put("opdDate", scheduleItem.getOpdDate());
                map.put("deptID", scheduleItem.getDeptID());
                map.put("opdTimeID", scheduleItem.getOpdTimeID());
                map.put("doctorID", scheduleItem.getDoctorID());
                map.put("roomID", scheduleItem.getRoomID());
                // Both cdcpttype and tel are read from the schedule slot, not from the patient.
                map.put("cdcpttype",scheduleItem.getCdcpttype());
                map.put("tel",scheduleItem.getCdcTelephone());
                map.put("authKey", "");
                String wsdlBody = CommonList.getXMLString("tcmg/GetDoRegCovid19.xml", map);
                TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, wsdlBody, "");
                if( taskReturn.getResponseCode() == 200 ){
                    // Cuts out the JSON between the result tags: the text after the opening tag
                    // (index 1), then the text before the closing tag (index 0).
                    String strJson = taskReturn.getResponseMessage().split("<GetDoRegCovid19Result>")[1].split("</GetDoRegCovid19Result>")[0];
                    Gson gson = new Gson();
                    TcmgReturnItem tcmgReturnItem = gson.fromJson(strJson, TcmgReturnItem.class);
                    // Success is tested without regard to case. On failure the server's message is
                    // shown with every "OK" substring removed, so "OK slot full" becomes " slot
                    // full".
                    if(!tcmgReturnItem.getIsSuccess().equalsIgnoreCase("Y")){
                        msg = tcmgReturnItem.getMessage().replace("OK", "");
                    }else{
                        // Only the first result entry is used; it is turned into a DoRegItem by
                        // serializing it back to JSON and parsing that. An empty result list
                        // throws here and ends in the catch below.
                        doRegItem = gson.fromJson(gson.toJson(tcmgReturnItem.getResultList().get(0)),DoRegItem.class);
                        // The five %s slots take, in order, the registration number, the clinic
                        // date, getTimeCH, the department name and the doctor name.
                        msg = String.format(Locale.TAIWAN,"已經掛號完成!!您的看診序號為 : %s號，提醒您!看診請務必至診間完成報到，日期 %s %s %s %s 醫師",doRegItem.getRegNumber(),scheduleItem.getOpdDate(),scheduleItem.getTimeCH(),scheduleItem.getDeptName(), scheduleItem.getDoctorName());
                        isSuccessful = true;
                    }
                }
            }catch (Exception e){
                // isSuccessful is set last in the success branch, so it is still false here. msg
                // is replaced with a notice that the booking state is unknown and that the
                // registration query should be used to check it.
                e.printStackTrace();
                msg = "目前發生網路問題，無法確定是否已經掛號完成，請使用\"查詢掛號\"功能檢查是否已經完成。";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(callback!=null) callback.getDoRegCovid19DidFinish(isSuccessful, msg, doRegItem, scheduleItem);
        }
    }


    public interface Callback{
        void getDoRegCovid19DidFinish(boolean isSuccessful, String message, DoRegItem doRegItem, ScheduleItem scheduleItem);
    }

    /**
     * Returns immediately; the outcome arrives only through the callback, and a null callback is
     * skipped.
     */
    public static void booking(PatientItem patientItem,
                               ScheduleItem scheduleItem,
                               Callback callback){
        new Booking(patientItem,scheduleItem,callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
