/*
 * Books a registration for a patient through the GetDoRegFirstCovid19 SOAP call, on a background
 * task. The request combines the patient's identity and personal details with the slot fields and
 * the slot's cdcpttype. doInBackground extracts and parses the JSON result, then sets
 * isSuccessful, msg and doRegItem. onPostExecute passes these, with the same ScheduleItem, to the
 * callback through getDoRegFirstDidFinish.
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

public class GetDoRegFirstCovid19 {

    private static class Booking extends AsyncTask<Void,Void,Void> {
        private final PatientItem patientItem;
        private final ScheduleItem scheduleItem;
        private final Callback callback;
        private boolean isSuccessful = false;
        private String msg = "";
        /**
         * Non-null only after a reply with IsSuccess exactly "Y".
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
                // cdcpttype comes from the schedule slot. No tel key is sent here; the telephone
                // goes under the telephone key from the patient instead.
                map.put("cdcpttype",scheduleItem.getCdcpttype());
                map.put("authKey", "");

                // Personal details sent with this request, all read from PatientItem.
                map.put("name",patientItem.getName());
                map.put("gender",patientItem.getGender());
                map.put("telephone",patientItem.getTelephone());
                map.put("zipcode",patientItem.getZipcode());
                map.put("address",patientItem.getAddress());

                String wsdlBody = CommonList.getXMLString("tcmg/GetDoRegFirstCovid19.xml", map);
                TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, wsdlBody, "");
                if( taskReturn.getResponseCode() == 200 ){
                    // Keeps the text after the opening GetDoRegFirstCovid19Result tag and before
                    // its closing tag.
                    String strJson = taskReturn.getResponseMessage().split("<GetDoRegFirstCovid19Result>")[1].split("</GetDoRegFirstCovid19Result>")[0];
                    Gson gson = new Gson();
                    TcmgReturnItem tcmgReturnItem = gson.fromJson(strJson, TcmgReturnItem.class);
                    // The comparison is exact and case-sensitive. On failure a fixed message is
                    // used and the server's own message is not shown.
                    if(!tcmgReturnItem.getIsSuccess().equals("Y")){
                        msg = "掛號失敗";
                    }else{
                        // The first result entry is serialized back to JSON and parsed as a
                        // DoRegItem. An empty result list throws and ends in the catch.
                        doRegItem = gson.fromJson(gson.toJson(tcmgReturnItem.getResultList().get(0)), DoRegItem.class);
                        // The five placeholders take the registration number, the date, getTimeCH,
                        // the department name and the doctor name.
                        msg = String.format(Locale.TAIWAN,"已經掛號完成!!您的看診序號為 : %s號，提醒您!看診請務必至診間完成報到，日期 %s %s %s %s 醫師", doRegItem.getRegNumber(),scheduleItem.getOpdDate(),scheduleItem.getTimeCH(),scheduleItem.getDeptName(), scheduleItem.getDoctorName());
                        isSuccessful = true;
                    }
                }
            }catch (Exception e){
                // Only logged. msg keeps any value already set, else stays empty, and isSuccessful
                // stays false since it is assigned last.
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
     * Returns immediately and reports only through the callback; a null callback skips the report.
     */
    public static void booking(PatientItem patientItem,
                               ScheduleItem scheduleItem,
                               Callback callback){
        new Booking(patientItem,scheduleItem,callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
