/*
 * Polls the server every two minutes for the logged-in member's booking list, and submits check-in
 * requests, keeping the latest list in bookInfo. Timer ticks run on the main looper through
 * handler. Each tick only queues work on a single-thread executor, so network calls and parsing
 * happen off the main thread and run one at a time in submission order. Both request kinds are
 * compressed with ZipUtils and posted through NetworkHelper.postFHC, and the last line of the
 * reply is unzipped into an FHCReturnItem. Registered observers hear onDataSync after each booking
 * poll, while check-in results go to a separate CheckInCallback.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.external.module.library.common.ZipUtils;
import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.external.module.library.network.NetworkHelper;
import com.dradetor.mobile.external.module.member.MemberHelper;
import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.library.data.checkIn.PatientData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInHelper {
    public interface CheckInCallback{
        void onCheckIn(boolean success,String errorNessage);
    }
    public interface Callback{
        void onDataSync();
    }
        /**
         * One worker thread runs every poll and check-in job in order, so a check-in never
         * overlaps a poll and bookInfo is only written from this thread.
         */
        private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        private Context context;
        /**
         * Observers are notified in registration order. The same callback added twice is notified
         * twice, and removeCallBack drops only one occurrence.
         */
        private List<Callback> observers;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Built once in the constructor so that removeCallbacks in stop() matches the exact
         * instance that start() posted.
         */
        private final Runnable timerRunnable;
        private boolean isRunning;
        private ArrayList<PatientData> bookInfo =new ArrayList<PatientData>();
        private CheckInCallback checkInCallback;
        public  CheckInHelper(Callback callback){
            observers=new ArrayList<>();
            observers.add(callback);
            isRunning = false;
            // Each run queues a poll and then reposts itself 1000 * 60 * 2 = 120000 ms later, so
            // polling repeats until stop() removes the pending post.
            timerRunnable = new Runnable() {
                @Override
                public void run() {
                    checkMemberBookInfo();
                    handler.postDelayed(this, 1000 * 60 * 2);
                }
            };
        }
        public void start() {
            // Without this guard a second start() would post another self-repeating runnable and
            // double the poll rate. The first poll is posted with no delay.
            if (!isRunning) {
                isRunning = true;
                handler.post(timerRunnable);
            }
        }

        public void stop() {
            // Only the pending timer post is removed; a poll already queued on the executor still
            // runs and still notifies observers.
            isRunning = false;
            handler.removeCallbacks(timerRunnable);
        }

        public boolean isRunning() {
            return isRunning;
        }
        public void setCallback(Callback callback){
            observers.add(callback);
        }
        public void removeCallBack(Callback callback){
            observers.remove(callback);
        }
        /**
         * Called from the executor thread, so an observer that touches views has to switch to the
         * main thread itself.
         */
        private void notifyObservers(){
            for( Callback observer:observers){
                observer.onDataSync();
            }
        }
        /**
         * Returns the live reference, but the field is replaced with a new list on each successful
         * fetch, so a caller holding an older reference keeps the older snapshot.
         */
        public ArrayList<PatientData> getBookInfo() {
            return bookInfo;
        }
        private JSONObject toUploadBall(MemberItem memberItem){
            JSONObject upload=new JSONObject();
            try {
                // Milliseconds divided by 1000 gives whole seconds, e.g. 1234567 ms becomes 1234.
                long timestamp = new Date().getTime()/1000;
                upload.put("type","patient_checkInInfo");
                upload.put("key",timestamp);
                JSONObject data=new JSONObject();
                data.put("patientNo",memberItem.getPatientNo());
                upload.put("data",data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            return upload;
        }
        /**
         * The timer calls this method, and a caller can also call it directly for an immediate
         * refresh.
         */
        public void checkMemberBookInfo(){

            Runnable job = new Runnable() {
                @Override
                public void run() {
                    checkMemberBookInfoJob();
                }
            };

            singleThreadExecutor.execute(job);
        }
        private void checkMemberBookInfoJob(){
            try {
            MemberItem memberItem = MemberManager.getInstance().getMemberItem();
            // When no member is logged in nothing is sent, but observers are still notified with
            // bookInfo unchanged.
            if (memberItem.isLogin()){
                JSONObject upload =toUploadBall(memberItem);
                String resultString =  NetworkHelper.postFHC(MemberHelper.FHCUrl,MemberHelper.FHCId, ZipUtils.gxzip(upload.toString()));
                // The reply may span several lines; only the last line is unzipped and parsed.
                String[] resultStringArray=resultString.split("\n");
                FHCReturnItem fhcReturnItem=new FHCReturnItem(ZipUtils.gxunzip(resultStringArray[resultStringArray.length-1]));
                // The null check sits before getIsValid so that short-circuit evaluation avoids
                // calling it on missing data.
                if((fhcReturnItem.getCode().equals("0")) && (fhcReturnItem.getData() != null) && (fhcReturnItem.getData().getIsValid().equals("0"))){
                    Type dataListType = new TypeToken<ArrayList<PatientData>>(){}.getType();
                    JsonObject jsonObject =JsonParser.parseString(fhcReturnItem.getDataStirng()).getAsJsonObject();
                    // The list is replaced only on a valid reply; otherwise the previous bookInfo
                    // stays.
                    bookInfo = new Gson().fromJson(jsonObject.get("bookInfo").getAsJsonArray().toString(),dataListType);
                }
            }
            } catch (IOException e) {
                // The IOException is rethrown unchecked, so the job ends here and observers are
                // not notified for that poll.
                throw new RuntimeException(e);
            }
            notifyObservers();
        }
        public void checkIn(JsonObject data,CheckInCallback checkInCallback){
            // The callback is stored in a field rather than captured by the job, so a queued job
            // reports to whichever callback the most recent checkIn call set.
            this.checkInCallback=checkInCallback;
            Runnable job = new Runnable() {
                @Override
                public void run() {
                    checkInJob(data);
                }
            };

            singleThreadExecutor.execute(job);
        }
        /**
         * Same envelope as toUploadBall, but with type patient_startCheckIn and the caller's data
         * object added as given.
         */
        private JsonObject toCheckInUploadBall(JsonObject data){
            JsonObject upload=new JsonObject();
                long timestamp = new Date().getTime()/1000;
            upload.addProperty("type","patient_startCheckIn");
            upload.addProperty("key",timestamp);
            upload.add("data",data);
            return upload;
        }
        private void checkInJob(JsonObject data){
            try {
                JsonObject upload =toCheckInUploadBall(data);
                String resultString =  NetworkHelper.postFHC(MemberHelper.FHCUrl, MemberHelper.FHCId, ZipUtils.gxzip(upload.toString()));
                String[] resultStringArray=resultString.split("\n");
                FHCReturnItem fhcReturnItem=new FHCReturnItem(ZipUtils.gxunzip(resultStringArray[resultStringArray.length-1]));
                if((fhcReturnItem.getCode().equals("0")) && (fhcReturnItem.getData() != null) && (fhcReturnItem.getData().getIsValid().equals("0"))){
                    Type dataListType = new TypeToken<ArrayList<PatientData>>(){}.getType();
                    JsonObject jsonObject =JsonParser.parseString(fhcReturnItem.getDataStirng()).getAsJsonObject();
                    // A successful check-in reply also carries the booking list, which replaces
                    // bookInfo here without notifying observers.
                    bookInfo = new Gson().fromJson(jsonObject.get("bookInfo").getAsJsonArray().toString(),dataListType);
                    checkInCallback.onCheckIn(true,"");
                }else{
                    // A rejected check-in reports the top-level desc from the reply.
                    checkInCallback.onCheckIn(false,fhcReturnItem.getDesc());
                }
            } catch (IOException e) {
                // A network failure is reported as e.toString(), which includes the exception
                // class name.
                checkInCallback.onCheckIn(false,e.toString());
            }

        }
    }
