/*
 * Cancels an existing outpatient registration by posting a SOAP request on a background task and
 * reporting the outcome through a callback. cancel builds a Cancel task from a patient and a
 * registration query result. doInBackground fills a placeholder map from both objects, renders the
 * GetDoRegCancel XML template, posts it and sets isSuccessful and msg. onPostExecute then hands
 * those two values to the callback.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.PatientItem;
import com.dradetor.mobile.library.data.RegQueryItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.HashMap;

public class GetDoRegCancel {

    /**
     * Each instance runs once. isSuccessful and msg are written only in doInBackground and read in
     * onPostExecute, so any path that never sets them reports false and an empty string.
     */
    private static class Cancel extends AsyncTask<Void,Void,Void> {
        private final PatientItem patientItem;
        private final RegQueryItem regQueryItem;
        private final Callback callback;
        private boolean isSuccessful = false;
        private String msg = "";
        public Cancel(PatientItem patientItem,
                      RegQueryItem regQueryItem,
                      Callback callback){
            this.patientItem = patientItem;
            this.regQueryItem = regQueryItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
            taskParams.setTag(101);
            try {

                // The keys name the template's placeholders. patNumber and authKey are sent empty,
                // the identity comes from the patient, and the slot fields come from the
                // registration being cancelled.
                HashMap<String, String> map = new HashMap<>();
                map.put("hospitalID", ApplicationShare.getCommonList().getHospitalID());
                map.put("language", "zh-TW");
                map.put("patNumber", "");
                map.put("idNumber", patientItem.getIdNumber());
                map.put("idType", "2");
                map.put("birthday", patientItem.getBirthday());
                map.put("opdDate", regQueryItem.getOpdDate());
                map.put("deptID", regQueryItem.getDeptID());
                map.put("opdTimeID", regQueryItem.getOpdTimeID());
                map.put("doctorID", regQueryItem.getDoctorID());
                map.put("roomID", regQueryItem.getRoomID());
                map.put("authKey", "");
                String wsdlBody = CommonList.getXMLString("tcmg/GetDoRegCancel.xml", map);
                TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, wsdlBody, "");
                if( taskReturn.getResponseCode() == 200 ){
                    // The JSON result sits inside the SOAP reply. Index 1 after splitting on the
                    // opening tag keeps the text after it, and index 0 after splitting on the
                    // closing tag keeps the text before it, so
                    // "a<GetDoRegCancelResult>{…}</GetDoRegCancelResult>b" gives "{…}".
                    String strJson = taskReturn.getResponseMessage().split("<GetDoRegCancelResult>")[1].split("</GetDoRegCancelResult>")[0];
                    Gson gson = new Gson();
                    TcmgReturnItem tcmgReturnItem = gson.fromJson(strJson, TcmgReturnItem.class);
                    // The check ignores case, so "Y" and "y" both count as success. Any other
                    // value sets the fixed error message, while a non-200 response leaves false
                    // with an empty message.
                    isSuccessful = tcmgReturnItem.getIsSuccess().equalsIgnoreCase("Y");
                    if(!isSuccessful){
                        msg = "取消掛號時發生錯誤，可能是網路問題，請稍後再試。";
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
            if(callback!=null) callback.getDoRegCancelDidFinish(isSuccessful, msg);
        }
    }



    public interface Callback{
        void getDoRegCancelDidFinish(boolean isSuccessful, String message);
    }

    /**
     * Returns at once; the result reaches the caller only through the callback, which may be null.
     */
    public static void cancel(PatientItem patientItem, RegQueryItem regQueryItem , Callback callback){
        new Cancel(patientItem,regQueryItem,callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
