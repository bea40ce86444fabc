/*
 * Books a registration for a patient through the GetDoRegFirst SOAP call, on a background task.
 * The request carries the patient's identity and personal details, namely name, gender, telephone,
 * zipcode and address, together with the slot fields from the ScheduleItem. doInBackground parses
 * the JSON result out of the SOAP reply and sets isSuccessful, msg and doRegItem. onPostExecute
 * passes these, with the same ScheduleItem, to the callback.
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

public class GetDoRegFirst {

    private static class Booking extends AsyncTask<Void,Void,Void> {
        private final PatientItem patientItem;
        private final ScheduleItem scheduleItem;
        private final Callback callback;
        private boolean isSuccessful = false;
        private String msg = "";
        /**
         * Filled only on success; it stays null on a server failure, a non-200 response or an
         * exception.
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
                map.put("authKey", "");

                // Besides the identity pair, this request sends the patient's personal details
                // taken from PatientItem.
                map.put("name",patientItem.getName());
                map.put("gender",patientItem.getGender());
                map.put("telephone",patientItem.getTelephone());
                map.put("zipcode",patientItem.getZipcode());
                map.put("address",patientItem.getAddress());

                String wsdlBody = CommonList.getXMLString("tcmg/GetDoRegFirst.xml", map);
                TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, wsdlBody, "");
                if( taskReturn.getResponseCode() == 200 ){
                    // Keeps the text between the opening and closing GetDoRegFirstResult tags:
                    // index 1 after the first split, index 0 after the second.
                    String strJson = taskReturn.getResponseMessage().split("<GetDoRegFirstResult>")[1].split("</GetDoRegFirstResult>")[0];
                    Gson gson = new Gson();
                    TcmgReturnItem tcmgReturnItem = gson.fromJson(strJson, TcmgReturnItem.class);
                    // The comparison is exact, so only an upper-case "Y" counts as success and "y"
                    // takes the failure branch.
                    if(!tcmgReturnItem.getIsSuccess().equals("Y")){
                        // Every "OK" substring is stripped from the server message before it is
                        // shown.
                        msg = tcmgReturnItem.getMessage().replace("OK","");
                    }else{
                        // Converts the first entry of the result list into a DoRegItem through a
                        // JSON round trip. An empty list throws and ends in the catch.
                        doRegItem = gson.fromJson(gson.toJson(tcmgReturnItem.getResultList().get(0)), DoRegItem.class);
                        // The placeholders take the registration number, then the date, getTimeCH,
                        // the department and the doctor of the booked slot.
                        msg = String.format(Locale.TAIWAN,"已經掛號完成!!您的看診序號為 : %s號，提醒您!看診請務必至診間完成報到，日期 %s %s %s %s 醫師", doRegItem.getRegNumber(),scheduleItem.getOpdDate(),scheduleItem.getTimeCH(),scheduleItem.getDeptName(), scheduleItem.getDoctorName());
                        isSuccessful = true;
                    }
                }
            }catch (Exception e){
                // Only logged. msg keeps whatever the failure branch set, or stays empty, and
                // isSuccessful stays false because it is assigned last.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Passes back the ScheduleItem given to booking, together with the parsed
            // registration.
            if(callback!=null) callback.getDoRegFirstDidFinish(isSuccessful, msg, doRegItem, scheduleItem);
        }
    }

    public interface Callback{
        void getDoRegFirstDidFinish(boolean isSuccessful, String message, DoRegItem doRegItem, ScheduleItem scheduleItem);
    }

    /**
     * Returns at once. PatientItem and ScheduleItem are read later on the background thread, and a
     * null one throws there and is reported as a plain failure.
     */
    public static void booking(PatientItem patientItem,
                               ScheduleItem scheduleItem,
                               Callback callback){
        new Booking(patientItem,scheduleItem,callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
