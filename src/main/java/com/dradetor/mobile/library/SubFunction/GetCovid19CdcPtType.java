/*
 * Fetches the CDCptType list from the hospital SOAP service on a background task and stores the
 * parsed array in a static field. Because the field is static, every instance's getter and setter
 * read and write the same array. getCdCptTypes returns null until a fetch succeeds or
 * setCdCptTypes is called, and a failed fetch leaves the previous array in place.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.CDCptType;
import com.dradetor.mobile.library.data.HospitalItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class GetCovid19CdcPtType {


    /**
     * Static, so shared by every instance and replaced by whichever fetch succeeds last.
     */
    private static CDCptType[] cdCptTypes;

    public void startToGetData(Callback callback){
        // The callback is held by the task.
        new GetData(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public CDCptType[] getCdCptTypes() {
        return cdCptTypes;
    }

    public void setCdCptTypes(CDCptType[] cdCptTypes) {
        GetCovid19CdcPtType.cdCptTypes = cdCptTypes;
    }

    private static class GetData extends AsyncTask<Void, Void, Void> {

        private final Callback callback;
        private final boolean isSuccessful = false;

        private GetData(Callback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams params = new TaskParams();
            params.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
            params.setTag(101);

            try {

                HashMap<String, String> parameterHash = new HashMap<>();
                parameterHash.put("language", "zh-TW");
                parameterHash.put("authKey", "");
                parameterHash.put("hospital", ApplicationShare.getCommonList().getHospitalID());
                // The request body comes from the tcmg/GetCovid19CdcPtType.xml template filled
                // with these fields.
                String sXml = CommonList.getXMLString("tcmg/GetCovid19CdcPtType.xml", parameterHash);
                TaskReturn taskReturn = NetworkHelper.postSOAP(params,sXml,"");


                if(taskReturn.getResponseCode()==200){
                    // JSON is the text between the GetCovid19CdcPtTypeResult tags; if the opening
                    // tag is missing, index [1] throws and the catch leaves cdCptTypes unchanged.
                    String str_json = taskReturn.getResponseMessage().split("<GetCovid19CdcPtTypeResult>")[1].split("</GetCovid19CdcPtTypeResult>")[0];
                    Gson gson = new Gson();
                    TcmgReturnItem finalReturn = gson.fromJson(str_json, TcmgReturnItem.class);


                    // Only an exact, case-sensitive "Y" replaces the array; the result maps are
                    // serialised back to JSON so Gson can bind them to CDCptType fields.
                    if(finalReturn.getIsSuccess().equals("Y")){
                        cdCptTypes = gson.fromJson(gson.toJson(finalReturn.getResultList()), CDCptType[].class);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public interface Callback {
        void getCovid19CdcPtTypeDidFinish(boolean isSuccessful, List<HospitalItem> hospitals);
    }
}
