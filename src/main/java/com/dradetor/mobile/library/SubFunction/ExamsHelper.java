/*
 * Fetches the logged-in member's lab exams from the server on one background thread and reports
 * the result through Callback. getExams queues a job that builds a patient_getExam request,
 * compresses and posts it, and unzips the last reply line. On a valid reply the job replaces
 * labExams with the parsed exam array. The callback runs on the executor thread after the job
 * finishes, so getLabExams called from it returns the new list.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;

import com.dradetor.mobile.external.module.library.common.ZipUtils;
import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.external.module.library.network.NetworkHelper;
import com.dradetor.mobile.external.module.member.MemberHelper;
import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.data.Exams.LabExam;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamsHelper {
    public interface Callback{
        void onDataSync(boolean success,String errorMessage);
    }
            /**
             * A single worker thread, so requests run in the order getExams was called.
             */
            private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        private Context context;
        /**
         * Null until the first successful fetch; a failed fetch keeps the previous list.
         */
        private ArrayList<LabExam> labExams;
        public  ExamsHelper(){
        }

        public ArrayList<LabExam> getLabExams() {
            return labExams;
        }

        private JSONObject toUploadBall(MemberItem memberItem){
            JSONObject upload=new JSONObject();
            try {
                // The key is the current time in whole seconds, e.g. 1234567 ms becomes 1234.
                long timestamp = new Date().getTime()/1000;
                upload.put("type","patient_getExam");
                upload.put("key",timestamp);
                JSONObject data=new JSONObject();
                data.put("patientNo",memberItem.getPatientNo());
                upload.put("data",data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return upload;
        }
        public void getExams(Callback callback){

                    // The callback is captured per job, so each call reports to its own callback
                    // even when several calls are queued.
                    Runnable job = new Runnable() {
                        @Override
                        public void run() {
                            getExamsJob(callback);
                        }
                    };
                    singleThreadExecutor.execute(job);
        }

        private void getExamsJob(Callback callback){
            boolean success=false;
            String errorMessage=null;
            try {
                MemberItem memberItem = MemberManager.getInstance().getMemberItem();
                // When no member is logged in no request is sent, and the callback receives false
                // with a null message.
                if (memberItem.isLogin()) {
                    JSONObject upload =toUploadBall(memberItem);
                    String resultString = NetworkHelper.postFHC(MemberHelper.FHCUrl, MemberHelper.FHCId, ZipUtils.gxzip(upload.toString()));
                    String[] resultStringArray=resultString.split("\n");
                    FHCReturnItem fhcReturnItem=new FHCReturnItem(ZipUtils.gxunzip(resultStringArray[resultStringArray.length-1]));
                    // Success needs code "0", non-null data and isValid "0"; the null check comes
                    // first so getIsValid is never called on missing data.
                    if((fhcReturnItem.getCode().equals("0")) && (fhcReturnItem.getData() != null) && (fhcReturnItem.getData().getIsValid().equals("0"))){
                        success=true;
                    }
                    if(success){
                        Type dataListType = new TypeToken<ArrayList<LabExam>>(){}.getType();
                        JsonObject jsonObject = JsonParser.parseString(fhcReturnItem.getDataStirng()).getAsJsonObject();
                        this.labExams = new Gson().fromJson(jsonObject.get("exam").getAsJsonArray().toString(), dataListType);
                    }else {
                        // If the data is valid but the top-level code is not "0", the message
                        // comes from the data's desc; otherwise it comes from the top-level desc.
                        if((fhcReturnItem.getData() != null) && (fhcReturnItem.getData().getIsValid().equals("0")))
                            errorMessage= fhcReturnItem.getData().getDesc();
                        else
                            errorMessage= fhcReturnItem.getDesc();
                    }
                }
                }catch(IOException e){
                    // Throwable.getMessage may be null, in which case the callback receives a null
                    // message.
                    errorMessage=e.getMessage();
                }
            // Reached after the logged-out, failed, successful and IOException paths alike, on the
            // executor thread.
            callback.onDataSync(success, errorMessage);

            }
    }
