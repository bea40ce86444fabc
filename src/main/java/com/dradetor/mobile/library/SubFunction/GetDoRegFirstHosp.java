/*
 * Books a registration through the GetDoRegFirstHosp SOAP call, on a background task, using both a
 * PatientItem and a PatQueryItem. The idNumber comes from the patient, while birthday, name and
 * hospmark come from the PatQueryItem, and gender, telephone, zipcode and address are sent empty.
 * doInBackground extracts the JSON result and sets isSuccessful, msg and doRegItem, which
 * onPostExecute passes to the callback with the same ScheduleItem.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.DoRegItem;
import com.dradetor.mobile.library.data.PatQueryItem;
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

public class GetDoRegFirstHosp {

    private static class Booking extends AsyncTask<Void,Void,Void> {
        private final PatientItem patientItem;
        private final ScheduleItem scheduleItem;
        /**
         * Supplies birthday, name and hospmark for the request, so it must be non-null when the
         * task runs.
         */
        private final PatQueryItem patQueryItem;
        private final Callback callback;
        private boolean isSuccessful = false;
        private String msg = "";
        private DoRegItem doRegItem;
        private Booking(PatientItem patientItem,
                        ScheduleItem scheduleItem,
                        PatQueryItem patQueryItem,
                        Callback callback){
            this.patientItem = patientItem;
            this.scheduleItem = scheduleItem;
            this.patQueryItem = patQueryItem;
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
                // The birthday is taken from the PatQueryItem, not from PatientItem, unlike the
                // idNumber on the line above it.
                map.put("birthday", patQueryItem.getBirthday());
                map.put("opdDate", scheduleItem.getOpdDate());
                map.put("deptID", scheduleItem.getDeptID());
                map.put("opdTimeID", scheduleItem.getOpdTimeID());
                map.put("doctorID", scheduleItem.getDoctorID());
                map.put("roomID", scheduleItem.getRoomID());

                map.put("authKey", "");

                // name and hospmark both come from the PatQueryItem.
                map.put("name",patQueryItem.getName());
                map.put("hospmark",patQueryItem.getHospmark());
                // These keys are filled with empty strings so that every placeholder in the
                // template has a value.
                map.put("gender","");
                map.put("telephone","");
                map.put("zipcode","");
                map.put("address","");

                String wsdlBody = CommonList.getXMLString("tcmg/GetDoRegFirstHosp.xml", map);
                TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, wsdlBody, "");
                if( taskReturn.getResponseCode() == 200 ){
                    // Keeps the text between the opening and closing GetDoRegFirstHospResult tags,
                    // using index 1 of the first split and then index 0 of the second.
                    String strJson = taskReturn.getResponseMessage().split("<GetDoRegFirstHospResult>")[1].split("</GetDoRegFirstHospResult>")[0];
                    Gson gson = new Gson();
                    TcmgReturnItem tcmgReturnItem = gson.fromJson(strJson, TcmgReturnItem.class);
                    // Exact match: only an upper-case "Y" is treated as success.
                    if(!tcmgReturnItem.getIsSuccess().equals("Y")){
                        // On failure the server message is shown with every "OK" substring
                        // removed.
                        msg = tcmgReturnItem.getMessage().replace("OK", "");
                    }else{
                        // Converts the first result entry into a DoRegItem through a JSON round
                        // trip. An empty list throws and lands in the catch.
                        doRegItem = gson.fromJson(gson.toJson(tcmgReturnItem.getResultList().get(0)), DoRegItem.class);
                        // The placeholders take the registration number, the date, getTimeCH, the
                        // department name and the doctor name of the slot.
                        msg = String.format(Locale.TAIWAN,"已經掛號完成!!您的看診序號為 : %s號，提醒您!看診請務必至診間完成報到，日期 %s %s %s %s 醫師", doRegItem.getRegNumber(),scheduleItem.getOpdDate(),scheduleItem.getTimeCH(),scheduleItem.getDeptName(), scheduleItem.getDoctorName());
                        isSuccessful = true;
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(callback!=null) callback.getDoRegFirstDidFinish(isSuccessful, msg, doRegItem, scheduleItem);
        }
    }

    public interface Callback{
        void getDoRegFirstDidFinish(boolean isSuccessful, String message, DoRegItem doRegItem, ScheduleItem scheduleItem);
    }

    /**
     * Returns at once; the outcome arrives only through the callback, and a null callback is
     * skipped.
     */
    public static void booking(PatientItem patientItem,
                               ScheduleItem scheduleItem,
                               PatQueryItem patQueryItem,
                               Callback callback){
        new Booking(patientItem,scheduleItem,patQueryItem,callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
