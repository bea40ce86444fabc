/*
 * Builds an ordered list of hospital records and hands it to a caller-supplied Callback. The
 * public startToGetData parses a JSON result held in the method and turns each resultList entry
 * into a HospitalItem. It places each item in a fixed slot chosen by a fragment of its hospital
 * name, then reports at once on the calling thread. The nested GetData task reaches the same kind
 * of result over SOAP: it posts an XML request, cuts the JSON out of the response, fills slots the
 * same way and leaves its outcome in fields for onPostExecute to report.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.HospitalItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class GetHospital {
    public interface Callback {
        public void getHospitalDidFinish(boolean isSuccess, List<HospitalItem> data );
    }


    /**
     * doInBackground leaves the outcome in isSuccessful and hospitalItemList, and onPostExecute
     * passes both to the callback; on any failure they stay false and null.
     */
    private static class GetData extends AsyncTask<Void, Void, Void> {
        private final Callback callback;
        private boolean isSuccessful = false;
        private List<HospitalItem> hospitalItemList;

        private GetData(Callback callback) {
            this.callback = callback;
        }


        @Override
        protected Void doInBackground(Void... params) {

            TaskParams taskParam = new TaskParams();
            taskParam.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
            taskParam.setTag(101);
            TaskReturn taskReturn;
            try {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("language", "zh-TW");
                parameters.put("authKey", "");

                // The request body is the GetHospital XML template with the parameters map filled
                // in.
                String xmlString = CommonList.getXMLString("tcmg/GetHospital.xml",parameters);
                taskReturn = NetworkHelper.postSOAP(taskParam, xmlString, "");

                if (taskReturn.getResponseCode() == 200){
                    // The JSON sits between the result tags; if the opening tag is absent, index 1
                    // does not exist, and the exception is caught below as a failure.
                    String message = taskReturn.getResponseMessage().split("<GetHospitalResult>")[1];
                    String dataString = message.split("</GetHospitalResult>")[0];

                    Gson gson = new Gson();
                    TcmgReturnItem returnItem = gson.fromJson(dataString, TcmgReturnItem.class);
                    if (returnItem.getIsSuccess().equals("Y")){
                        // A fixed-size list of nulls, one slot per result entry, so items are
                        // placed by position rather than appended; setting an index past its end
                        // throws and is caught below.
                        List<HospitalItem> list = Arrays.asList(new HospitalItem[returnItem.getResultList().size()]);

                        for (HashMap<String, String> item: returnItem.getResultList()){
                            // Round-tripping the map through JSON maps its string keys onto
                            // HospitalItem fields.
                            HospitalItem hospitalItem = gson.fromJson(gson.toJson(item), HospitalItem.class);

                            String hospitalName = hospitalItem.getHospitalName();

                            // Slot 0 takes the name containing the first fragment and slot 1 the
                            // second; entries matching neither are dropped and leave their slot
                            // null.
                            if(hospitalName.contains("天晟")){
                                list.set(0, hospitalItem);

                            }else if(hospitalName.contains("楊梅天成")){
                                list.set(1, hospitalItem);

                            }
                        }

                        // validate data
                        int count = 0;
                        for (HospitalItem item: list) {
                            if (item != null){
                                count++;
                            }
                        }

                        // Success needs every slot filled, and only slots 0 and 1 are assigned
                        // here, so exactly two matching entries pass, while a third entry leaves
                        // slot 2 null and the call reports false.
                        if (count >= list.size()){
                            isSuccessful = true;
                            hospitalItemList = list;
                        }
                    }
                }
            } catch (Exception e){
                // Network, split and parse failures all end here, so the callback still runs, with
                // false and a null list.
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A null callback is allowed; the result is then discarded.
            if (callback != null){
                callback.getHospitalDidFinish(isSuccessful, hospitalItemList);
            }
        }
    }

    /**
     * Reports synchronously and always with true; the callback must not be null.
     */
    public void startToGetData(Callback callback){
        String dataString = "{\"isSuccess\":\"Y\",\"message\":\"OK\",\"resultList\":[{\"address\":\"100示範市測試區範例路1號\",\"hospitalID\":\"C\",\"hospitalName\":\"天成醫療社團法人天晟醫院\"},{\"address\":\"示範市樣本區假想路一段2號\",\"hospitalID\":\"Y\",\"hospitalName\":\"楊梅天成醫院\"},{\"address\":\"100示範市測試區虛構路3號\",\"hospitalID\":\"H\",\"hospitalName\":\"中壢天祥醫院\"}]}\n";

        Gson gson = new Gson();
        TcmgReturnItem returnItem = gson.fromJson(dataString, TcmgReturnItem.class);

        // Three slots here, so the order comes from the names, not the JSON order: an entry
        // matching the third fragment lands at index 2 even if it is listed first.
        List<HospitalItem> itemList = Arrays.asList(new HospitalItem[returnItem.getResultList().size()]);
        for (HashMap<String, String> item: returnItem.getResultList()) {
            HospitalItem hospitalItem = gson.fromJson(gson.toJson(item), HospitalItem.class);
            String hospitalName = hospitalItem.getHospitalName();
            if(hospitalName.contains("天晟")){
                itemList.set(0, hospitalItem);

            }else if(hospitalName.contains("楊梅天成")){
                itemList.set(1, hospitalItem);

            }else if(hospitalName.contains("天祥")){
                itemList.set(2, hospitalItem);

            }


        }




        callback.getHospitalDidFinish(true, itemList);

    }

}
