/*
 * Loads a health-check catalogue and submits health-check bookings to a server. On construction it
 * unpacks a bundled archive into app storage when no local copy exists. startToGetData then
 * downloads the list in the background, decompresses it, saves it to the files directory and
 * reparses it with Gson into healthCheckList, which the selection and expansion helpers walk.
 * Booking runs as a separate static task that builds a compressed JSON request and posts it to one
 * of two endpoints. Both tasks report back on the main thread through Callback, which the caller's
 * Context implements.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.external.module.library.common.ZipUtils;
import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.UnzipAssets;
import com.dradetor.mobile.library.data.HealthCheckItem;
import com.dradetor.mobile.library.data.ICallbackUtils;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthCheckHelper{
    private Context context;
    private ArrayList<HealthCheckItem> healthCheckList;
    private Callback callback;
    ICallbackUtils parentFunction;

    /**
     * The Context must implement both ICallbackUtils and Callback, or a cast throws
     * ClassCastException before the download starts; it also replaces any callback set earlier
     * through setCallback.
     */
    public void startToGetData(Context context){
        parentFunction=(ICallbackUtils)context;
        callback=((Callback)context);
        new GetHealthCheckList().execute();
    }

    /**
     * context is set first because checkHealthCheckFile reads its files directory; the list starts
     * empty so the selection helpers work before any data arrives.
     */
    public HealthCheckHelper(Context context){
          setContext(context);
          checkHealthCheckFile();
          healthCheckList = new ArrayList<>();
    }

    /**
     * Overwrites the stored catalogue, since FileWriter is opened without append, at the same path
     * readHealthCheck reads; I/O errors are only printed.
     */
    private void saveIt(String data){
        try {
            String filename;
            filename = context.getFilesDir()+ ApplicationShare.getCommonList().getHealthCheckString();
            File file = new File(filename);
            FileWriter fw = null;
            fw =new FileWriter(file);
            fw.append(data);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void nslog(String message){
        if(message!=null)Log.d(this.getClass().getSimpleName(),message);
    };

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(Callback cb){
        callback=cb;
    }

    public void resetStatus(){
        for(HealthCheckItem item: healthCheckList)item.setExtend(false);
    }

    /**
     * Returns the first selected item in list order, or null when none is selected or the list is
     * empty.
     */
    public HealthCheckItem getHealthCheckSelectedItem(){
        for(HealthCheckItem item: healthCheckList)
            if(item.isSelected())return item;
        return null;
    }

    public void resetSelectStatus(){
        for(HealthCheckItem item: healthCheckList)item.setSelected(false);
    }

    /**
     * Looks up the seven booking fields in info by key; a missing key gives null, and org.json
     * drops a key put with a null value, so it is absent from the request. context must implement
     * Callback.
     */
    public static void booking(int selectZone,HashMap<String,String> info,Context context){
        new HealthCheckHelper.booking(selectZone,
                info.get("plan"),
                info.get("name"),
                info.get("idno"),
                info.get("email"),
                info.get("mobile"),
                info.get("phone"),
                info.get("expectedDate"),
                context
        )
                .execute();
    }

    public ArrayList<HealthCheckItem> getHealthCheckList(){
        return healthCheckList;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setHealthCheckList(ArrayList<HealthCheckItem> healthCheckList) {
        this.healthCheckList = healthCheckList;
    }

    public interface Callback{
        void getHealthCheckDidFinish(boolean isSuccessful);

        void afterBookingDidFinish(boolean isSuccessful);
    }

    /**
     * Static, so it holds no helper instance; its result goes to the Context given at
     * construction.
     */
    private static class booking extends android.os.AsyncTask<Void,Void,Void>{
        private final Callback callback;
        private final int selectZone;
        private boolean isSuccessful;
        private String requestString;

        private booking(int selectZone, String plan, String name, String idNo, String email, String mobile, String phone, String expectedDate,Context context) {
            this.selectZone = selectZone;
            try {
                JSONObject request=new JSONObject();
                // key is the current time in whole seconds, e.g. 12345 ms becomes 12.
                long time =new Date().getTime()/1000;
                request.put("type","patient_addhealthcheck");
                request.put("key",time);
                JSONObject data=new JSONObject();
                data.put("name",name);
                data.put("idno",idNo);
                data.put("email",email);
                data.put("mobile",mobile);
                data.put("phone",phone);
                data.put("plan",plan);
                data.put("expectedDate",expectedDate);
                request.put("data",data);

                // The whole request JSON is compressed before sending; if building it throws,
                // requestString stays null.
                requestString= ZipUtils.gxzip(request.toString());
            } catch (JSONException e) {
            }
            callback=(Callback)context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String result;
                // selectZone indexes both arrays, so only 0 and 1 are valid; any other value
                // throws ArrayIndexOutOfBoundsException, caught below, leaving isSuccessful false.
                String[] going={"TCMGHospital","TCMGHospital"};
                String[] url={"https://203.0.113.23:8080/DBHServer/fromAPP",
                        "https://203.0.113.23:8080/DBHServer/fromAPP"};
                result= com.dradetor.mobile.external.module.library.network.NetworkHelper.postFHC(
                        url[selectZone],
                        going[selectZone],
                        requestString
                        );
                // Only the last line of the response is unzipped and parsed, e.g.
                // "header\npayload" yields payload.
                String[] temp=result.split("\n");
                FHCReturnItem task=new FHCReturnItem(ZipUtils.gxunzip(temp[temp.length-1]));
                // Success needs code "0", non-null data and isValid "0"; a null field throws, is
                // caught, and leaves the result false.
                isSuccessful = task.getCode().equals("0") && task.getData() != null && task.getData().getIsValid().equals("0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the main thread after doInBackground, so the callback sees the final
            // isSuccessful.
            if(callback!=null) callback.afterBookingDidFinish(isSuccessful);
        }
    }

    /**
     * Joins the file's lines without separators, then replaces healthCheckList with the parsed
     * list; if the file can't be read, the error is printed and the previous list is kept.
     */
    public void readHealthCheck() {
         nslog("reload health check");
         String filename;
         filename = context.getFilesDir() + ApplicationShare.getCommonList().getHealthCheckString();
         File file = new File(filename);
         BufferedReader br = null;
         try {
            br = new BufferedReader(new FileReader(file));
            String str;
            StringBuilder sb = new StringBuilder();
            while((str = br.readLine()) != null){
                sb.append(str);
            }
            br.close();
            Gson gson = new Gson();
            healthCheckList = gson.fromJson(sb.toString(), new TypeToken<ArrayList<HealthCheckItem>>() {}.getType());
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks the bundled archive into the files directory only when the healthcheck entry there
     * is absent, so a saved copy is never overwritten here.
     */
    private void checkHealthCheckFile(){
        String filename = context.getFilesDir() + "/healthcheck";
        File file = new File(filename);
        if(!file.exists()){
            try {
                UnzipAssets.unZip(context, "healthcheck.zip", context.getFilesDir().toString(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner, not static, so it can call the helper's saveIt and readHealthCheck and read its
     * callback field.
     */
    private class GetHealthCheckList extends AsyncTask<Void,Void,Void> {
        private boolean isSuccessful;

        GetHealthCheckList(){}

        @Override
        protected Void doInBackground(Void... arg) {
                String urlString = ApplicationShare.getCommonList().getHealthCheckUrl();
                TaskParams taskParams = new TaskParams();

                taskParams.setUrlString(urlString);
                taskParams.setTag(101);
                try {
                    TaskReturn taskReturn = NetworkHelper.get(taskParams);
                    // Only HTTP 200 saves and reparses; any other code leaves isSuccessful false
                    // and the stored file untouched.
                    if (taskReturn.getResponseCode() == 200) {
                        String result = CommonFunction.decompress(taskReturn.getResponseMessage());
                        saveIt(result);
                        // Runs on the background thread, so healthCheckList is replaced before the
                        // callback fires in onPostExecute.
                        readHealthCheck();
                        isSuccessful = true;
                    }
                } catch (Exception e) {
                    // nslog skips null, so an exception without a message logs nothing.
                    nslog(e.getLocalizedMessage());
                }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (callback != null) callback.getHealthCheckDidFinish(isSuccessful);

        }
    }
}
