/*
 * Runs smoke renewal requests against the server at tcmgHostAddr and a file store, all on one
 * background thread: an expiry check, a renewal submission, and a download-once cache of a named
 * file under the app's doctor folder. Each public entry point stores its context and callback in
 * fields and queues a task on the single-thread executor, so tasks run one at a time in call order
 * and report through Callback. A later call overwrites those fields, so a task still waiting in
 * the queue reports to the newest callback. renewSmoke sends the idNumber saved by the last
 * startToCheckSmokeExpired call, so that call should come first.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.TcmgReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SmokeHelper {

    private Context context;
    /**
     * One worker thread, so queued checks, downloads and renewals never overlap and finish in
     * submission order.
     */
    private final ExecutorService singleThreadExecutor;
    private Callback callback;
    private final boolean isGetInternetData;
    /**
     * Set only by startToCheckSmokeExpired and read by both SOAP requests.
     */
    private String idNumber;
    private String fileName;

    public SmokeHelper() {
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        isGetInternetData = false;
    }

    public void startToCheckSmokeExpired(Context context, String IDNumber, Callback callback){
        this.context = context;
        this.callback = callback;
        this.idNumber = IDNumber;
        Runnable task = new Runnable() {
            public void run() {
                checkSmokeExpired();
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Reports (true, filename) at once on the caller's thread when the file is already cached;
     * otherwise the download runs on the worker thread and the callback arrives there. This method
     * never refreshes a cached file.
     */
    public void getRenewSmokeData(Context context,String filename,Callback callback){
        this.context = context;
        this.callback = callback;
        this.fileName = filename;

        String nowFilePath = context.getFilesDir() + "/doctor/" + filename;
        File nowFile = new File(nowFilePath);
        if (!nowFile.exists()){
            Runnable task = new Runnable() {
                public void run() {
                    checkNeedSmokeFile();
                }
            };
            singleThreadExecutor.execute(task);
        } else {
            callback.getSyncFlag(true,filename);
        }
    }

    /**
     * Posts the CheckSmokeExpired template filled with hospitalID and idNumber, then parses the
     * JSON found between the result tags into a TcmgReturnItem. HTTP 200 with isSuccess Y gives
     * (true, whether any need_renew equals Y); 200 with any other isSuccess gives (true, true);
     * any other status gives (false, true). Renewal is therefore reported as needed whenever the
     * answer is unclear.
     */
    private void checkSmokeExpired(){
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
        taskParams.setTag(101);
        HashMap<String, String> map = new HashMap<>();

        map.put("hospitalID", ApplicationShare.getCommonList().getHospitalID());
        map.put("idNumber",idNumber);

        String inString = CommonList.getXMLString("tcmg/CheckSmokeExpired.xml", map);
        TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, inString, "");
        if (taskReturn.getResponseCode() == 200) {
            String returnString = taskReturn.getResponseMessage();
            // Keeps the text after the first opening tag, then the text before the closing tag;
            // the response must contain both tags.
            returnString = returnString.split("<CheckSmokeExpiredResult>")[1];
            returnString = returnString.split("</CheckSmokeExpiredResult>")[0];

            Gson gson = new Gson();
            TcmgReturnItem item = gson.fromJson(returnString, TcmgReturnItem.class);
            if (item.getIsSuccess().equals("Y")) {
                boolean isNeedRenew = false;
                // Stops at the first Y, so for results [{need_renew: N}, {need_renew: Y}] the flag
                // becomes true on the second entry. Entries without the key are skipped.
                for (HashMap hashMap : item.getResultList()) {
                    if (hashMap.get("need_renew") != null) {
                        String tmpAnswer = (String) hashMap.get("need_renew");
                        if (tmpAnswer.equals("Y")) {
                            isNeedRenew = true;
                            break;
                        }
                    }
                }
                callback.getSyncFlag(true,isNeedRenew);
            } else {
                callback.getSyncFlag(true,true);
            }
        } else {
            callback.getSyncFlag(false,true);
        }
    }

    /**
     * Fetches the file by name from the storage host. On 200 the body is saved and (true,
     * fileName) is reported; any other status reports (false, ""). An exception is logged, and its
     * message is reported with false.
     */
    private void checkNeedSmokeFile(){
        String postURL = "https://storage.example/team/tcmg/doctor/" + fileName;

        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(postURL);
        taskParams.setTag(101);
        try {
            TaskReturn taskReturn = NetworkHelper.get(taskParams);
            if (taskReturn.getResponseCode() == 200) {
                String tmpString = taskReturn.getResponseMessage();
                saveIt(fileName, tmpString);
                callback.getSyncFlag(true,fileName);
            } else {
                callback.getSyncFlag(false,"");
            }
        } catch (Exception e){
            nslog(e.getLocalizedMessage());
            callback.getSyncFlag(false,e.getLocalizedMessage());
        }
    }

    /**
     * FileWriter opens the file fresh, so existing content is replaced. The doctor folder is not
     * created here, and write errors are only printed.
     */
    private void saveIt(String mFileName, String objectString) {
        try {
            String filename = context.getFilesDir() + "/doctor/" + mFileName;
            File mFile = new File(filename);
            FileWriter fileWriter = new FileWriter(mFile);
            fileWriter.append(objectString);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads a cached file and joins its lines with no separator, so the two lines "a" and "b" come
     * back as "ab". Returns null when the file cannot be read. Uses the context stored by an
     * earlier entry-point call.
     */
    public String readSmokeFile(String fileName){

        nslog("reload memo and team");

        String filename = context.getFilesDir() + "/doctor/" + fileName;

        File mFile = new File(filename);

        String returnString = null;
        try {
            BufferedReader fileReader = new BufferedReader(new FileReader(mFile));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = fileReader.readLine()) != null) {
                sb.append(line);
            }
            fileReader.close();
            returnString = sb.toString();
        } catch (IOException e) {
            nslog("Here is get memo");
            e.printStackTrace();
        }

        return returnString;
    }

    public void nslog(String msg) {
        if (msg != null) {
            Log.d(this.getClass().getSimpleName(), msg);
        }
    }

    /**
     * Both methods share a name: the Boolean second argument carries the expiry result, while the
     * String one carries a file name or a server message.
     */
    public interface Callback {
        public abstract void getSyncFlag(Boolean isSuccess,Boolean isNeedRenew);
        public abstract void getSyncFlag(Boolean isSuccess,String filename);
    }

    public void renewSmoke(Context context,final HashMap<String, String> inputParaMap, Callback callback){
        this.context = context;
        this.callback = callback;
        Runnable task = new Runnable() {
            public void run() {
                RenewSmoke(inputParaMap);
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * hospitalID and idNumber go in first, so a key of the same name in renewList replaces them.
     * smoke_count is recoded: "1" becomes "<10", "2" becomes ">10", and any other value becomes an
     * empty string. Every other key is copied as is.
     */
    private void RenewSmoke(HashMap<String, String> renewList){
        TaskParams taskParams = new TaskParams();
        taskParams.setUrlString(ApplicationShare.getCommonList().tcmgHostAddr());
        taskParams.setTag(101);

        HashMap<String, String> paraMap = new HashMap();
        paraMap.put("hospitalID", ApplicationShare.getCommonList().getHospitalID());
        paraMap.put("idNumber",idNumber);
        for (String s : renewList.keySet()){
            String value = renewList.get(s);
            String key = s;
            if (key.equals("smoke_count")){
                if (value.equals("1")){
                    value = "<10";
                } else if (value.equals("2")){
                    value = ">10";
                } else {
                    value = "";
                }
                paraMap.put("smoke_count",value);
            } else {
                paraMap.put(key,value);
            }
        }

        String inString = CommonList.getXMLString("tcmg/RenewSmoke.xml", paraMap);
        TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, inString, "");
        if (taskReturn.getResponseCode() == 200) {
            String returnString = taskReturn.getResponseMessage();
            returnString = returnString.split("<RenewSmokeResult>")[1];
            returnString = returnString.split("</RenewSmokeResult>")[0];

            Gson gson = new Gson();
            TcmgReturnItem tmpItem = gson.fromJson(returnString, TcmgReturnItem.class);
            // Success means isSuccess equals Y; the server's message is passed on either way.
            callback.getSyncFlag(tmpItem.getIsSuccess().equals("Y"),tmpItem.getMessage());
        } else {
            // A non-200 status reports false with a fixed user-facing message.
            callback.getSyncFlag(false,"發生網路問題，請稍後再試");
        }
    }
}
