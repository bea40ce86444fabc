/*
 * Loads the hospital's department list from the SOAP service in a background task and rebuilds it
 * into two views. The first view has one DivSystemInfoItem per department group, each holding its
 * departments sorted by ID. The second is a flat list of all departments in that same order. The
 * Context passed to startToGetData also becomes the callback, and onPostExecute reports the
 * outcome through getDeptDidFinish, after which the getters return the new lists.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.DeptItem;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.DivSystemInfoItem;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class GetDept {

    private Callback callback;
    private Context context;
    /**
     * Reset to false when a fetch starts and set true only after both lists are replaced, so it
     * reads false after a failed fetch even if older lists remain.
     */
    private boolean isGetInternetData = false;
    /**
     * Both lists are null until the first successful fetch; each success replaces them with newly
     * built lists.
     */
    private ArrayList<DivSystemInfoItem> divSystemInfoItems;
    private ArrayList<DivListInfoItem> divListInfoItems;

    // Default Constructor
    public GetDept() {
    }

    public void startToGetData(Context context) {
        setContext(context);
        new GetData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Getters and Setters

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
        // The cast means startToGetData fails with ClassCastException for a Context that does not
        // implement Callback; a null context leaves callback null.
        callback = (Callback) context;
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public ArrayList<DivSystemInfoItem> getDivSystemInfoItems() {
        return divSystemInfoItems;
    }

    public ArrayList<DivListInfoItem> getDivListInfoItems() {
        return divListInfoItems;
    }

    // Inner Class
    private class GetData extends AsyncTask<Void, Void, Void> {

        /**
         * Each task keeps its own result flag, which onPostExecute passes to the callback.
         */
        private boolean isSuccessful = false;

        @Override
        public void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            isGetInternetData = false;
            TaskParams se_params = new TaskParams();
            se_params.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
            se_params.setTag(101);

            try {

                HashMap<String, String> parameterHash = new HashMap<>();
                parameterHash.put("hospital", ApplicationShare.getCommonList().getHospitalID());
                parameterHash.put("deptgroup", "");
                parameterHash.put("language", "zh-TW");
                parameterHash.put("authKey", "");
                String sXml = CommonList.getXMLString("tcmg/GetDept.xml", parameterHash);
                TaskReturn taskReturn = NetworkHelper.postSOAP(se_params, sXml, "");

                if (taskReturn.getResponseCode() == 200) {

                    // JSON is the text between the GetDeptResult tags; a missing tag makes index
                    // [1] throw, which is logged and reported as failure.
                    String str_json = taskReturn.getResponseMessage().split("<GetDeptResult>")[1].split("</GetDeptResult>")[0];
                    Gson gson = new Gson();
                    TcmgReturnItem finalReturn = gson.fromJson(str_json, TcmgReturnItem.class);

                    // Only an exact, case-sensitive "Y" counts as success; anything else reports
                    // failure and keeps the previous lists.
                    if (finalReturn.getIsSuccess().equals("Y")) {

                        List<DeptItem> deptItems = new ArrayList<>();
                        for (HashMap<String, String> hash : finalReturn.getResultList()) {
                            // Each result map is serialised back to JSON so Gson can bind it to
                            // DeptItem fields.
                            DeptItem deptItem = gson.fromJson(gson.toJson(hash), DeptItem.class);
                            deptItems.add(deptItem);
                        }

                        // Groups departments by group ID, keeping server order within each group;
                        // e.g. A(02), B(01), C(02) gives {01:[B], 02:[A, C]}.
                        HashMap<String, List<DeptItem>> dept_Map = new HashMap<>();
                        for (DeptItem deptItem : deptItems) {
                            String deptGroupID = deptItem.getDeptGroupID();
                            List<DeptItem> items = dept_Map.get(deptGroupID);
                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            items.add(deptItem);
                            dept_Map.put(deptGroupID, items);
                        }


                        ArrayList<DivSystemInfoItem> divSystemInfoItems = new ArrayList<>();
                        ArrayList<DivListInfoItem> divListInfoItems = new ArrayList<>();
                        // TreeSet orders the group IDs as plain strings, so "10" sorts before "2".
                        TreeSet<String> keyOfMap = new TreeSet<>(dept_Map.keySet());
                        for (String divignumber : keyOfMap) {
                            List<DeptItem> tempItem = dept_Map.get(divignumber);
                            // The group's ID and name come from its first department in server
                            // order, because the sort happens after this read.
                            DeptItem deptItem = tempItem.get(0);
                            DivSystemInfoItem item = new DivSystemInfoItem();
                            item.setDivSystem(deptItem.getDeptGroupID());
                            item.setDivSystemName(deptItem.getDeptGroupName());
                            // Departments in a group are sorted by DeptID, ignoring case.
                            Collections.sort(tempItem, new Comparator<DeptItem>() {
                                @Override
                                public int compare(DeptItem o1, DeptItem o2) {
                                    return o1.getDeptID().compareToIgnoreCase(o2.getDeptID());
                                }
                            });
                            ArrayList<DivListInfoItem> arrayList = new ArrayList<>();
                            for (DeptItem div_item : tempItem) {
                                DivListInfoItem listInfoItem = new DivListInfoItem();
                                listInfoItem.setDivNo(div_item.getDeptID());
                                listInfoItem.setDivName(div_item.getDeptName());
                                arrayList.add(listInfoItem);
                            }
                            item.setDivListInfoItems(arrayList);
                            divSystemInfoItems.add(item);
                            // Appending group by group makes the flat list follow the sorted group
                            // order, then the DeptID order within each group.
                            divListInfoItems.addAll(arrayList);
                        }


                        // The fields are replaced only after both lists are fully built, so an
                        // exception midway leaves the earlier lists untouched.
                        GetDept.this.divSystemInfoItems = divSystemInfoItems;
                        GetDept.this.divListInfoItems = divListInfoItems;


                        isGetInternetData = true;
                        isSuccessful = true;
                    }
                }
            } catch (Exception e) {
                nslog(e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Called for success and failure alike; only the flag tells them apart.
            if (callback != null) {
                callback.getDeptDidFinish(isSuccessful);
            }
        }
    }

    public void nslog(String text) {
        if (text != null) {
            Log.d(this.getClass().getSimpleName(), text);
        }
    }

    // Custom Callback method
    public interface Callback {
        /**
         * This method will be invoked when GetData task is over.
         *
         * @param isSuccessful Get Dept message from Internet successful or not.
         */
        void getDeptDidFinish(boolean isSuccessful);
    }
}
