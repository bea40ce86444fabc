/*
 * Sends member account requests to one remote endpoint and hands the parsed replies to callbacks.
 * Each operation builds a JSON envelope with a string type, a key holding the current Unix time in
 * seconds, and a data object. It passes the JSON text through ZipUtils.gxzip and posts it with
 * NetworkHelper.postFHC to the shared FHCUrl and FHCId. The last line of the reply goes through
 * ZipUtils.gxunzip into an FHCReturnItem. Seven operations run as AsyncTask subclasses that report
 * through MemberHelperCallback, while the three phone and SMS operations run on the caller's
 * thread and report through MemberManager.MemberCallback. setup must run before any request,
 * because every request reads the static fields it fills.
 */
package com.dradetor.mobile.external.module.member;

import android.os.AsyncTask;

import com.dradetor.mobile.external.module.library.common.ZipUtils;
import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.external.module.library.network.NetworkHelper;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHelper {
    /**
     * Endpoint id and URL passed to every postFHC call in this class. They are public, so code
     * outside this class can also reassign them between requests.
     */
    public static String FHCId = "";
    public static String FHCUrl = "";
    /**
     * Device token placed in the data object of the login, add, edit and memo requests. It is
     * private, so only setup changes it.
     */
    private static String DeviceToken = "";
    /**
     * Overwrites all three shared values together. Tasks copy none of them, so a running task uses
     * whichever values are current when it builds and posts its request.
     */
    public static void setup(String id, String url, String token) {
        FHCId = id;
        FHCUrl = url;
        DeviceToken = token;
    }

    //region Login
    public abstract static class MemberHelperCallback implements MemberHelper.Callback {
        public void memberHelperLoginDidFinish(boolean isSuccess, FHCReturnItem returnItem){}
        public void memberHelperAddMemberDidFinish(boolean isSuccess, FHCReturnItem returnItem){}
        public void memberHelperUpdateProfileDidFinish(boolean isSuccess, FHCReturnItem returnItem){}
        public void memberHelperForgetPasswordDidFinish(boolean isSuccess, FHCReturnItem returnItem){}
        public void memberHelperChangePwdDidFinish(boolean isSuccess, FHCReturnItem returnItem){}
        public void memberHelperUpdateMemoDidFinish(boolean isSuccess, FHCReturnItem returnItem){}
        public void memberHelperUpdateNewsCountDidFinish(boolean isSuccess, FHCReturnItem returnItem){}
    }
    /**
     * Starts a new Login task and returns at once; the outcome arrives later through
     * memberHelperLoginDidFinish. A fresh task is created per call because an AsyncTask instance
     * can be executed only once.
     */
    public static void login(MemberItem memberItem, MemberHelperCallback callback) {
        Login login = new Login(memberItem,callback);
        login.execute();
    }
    private static class Login extends AsyncTask<Void, Void, Void> {
        /**
         * Stays false unless every step in doInBackground completes and the reply passes the
         * check, so any exception is reported as failure.
         */
        private boolean isSuccessful = false;
        private final MemberItem memberItem;
        private final MemberHelperCallback callback;
        /**
         * Written on the worker thread and read in onPostExecute. It stays null if an exception is
         * thrown before the reply is parsed, so the callback can receive a null returnItem.
         */
        private FHCReturnItem result;
       
		private Login(MemberItem memberItem, MemberHelperCallback callback) {
                this.memberItem = memberItem;
                this.callback = callback;
         }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Building the request can throw JSONException. Like network and parse errors, it
                // lands in the catch below, which only prints the stack trace, and the task then
                // reports whatever the fields hold.
                String jsonText = loginRequest(memberItem);
                String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
                // If postFHC returns null, this split throws and the task reports failure with a
                // null returnItem.
                String[] lines = res.split("\n");
                // Only the last line of the reply is decoded. For the reply "a\nb\n", split drops
                // the trailing empty string and gives ["a","b"], so returnStr is "b". A reply made
                // only of newlines gives an empty array, so index -1 throws and the task reports
                // failure.
                String returnStr = lines[lines.length-1];
                // The FHCReturnItem is built from the gxunzip output of that last line. Its
                // getters supply what the success check reads.
                result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
                // Success needs all three conditions: code "0", a non-null data part, and isValid
                // "0". The order of the && terms matters, because getData() is tested for null
                // before getIsValid() is called, so a reply without data gives false instead of an
                // exception. A reply with code "0" and isValid "1" also gives false, while result
                // still holds the parsed reply for the callback.
                isSuccessful = (result.getCode().equals("0") && result.getData()!=null && result.getData().getIsValid().equals("0"));
            } catch (Exception e) {e.printStackTrace();}
            // The task's result type is Void, so the outcome travels in the isSuccessful and
            // result fields instead.
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) { callback.memberHelperLoginDidFinish(isSuccessful,this.result);}
        }
    }
    /**
     * Builds the patient_verification envelope. The data object carries the user id, birthdate,
     * password, device token and a numeric type of 3, which is separate from the string type at
     * the root. The whole JSON text is returned after ZipUtils.gxzip.
     */
    private static String loginRequest(MemberItem memberItem) throws JSONException {
        JSONObject rootJSONObject = new JSONObject();
        //region key . key就是request時的當前unixtime
        long timeInMilliseconds = new Date().getTime();
        // Integer division truncates to whole seconds, so 5999 ms gives a key of 5.
        long currentTimeSeconds = timeInMilliseconds/1000;
        //endregion
        rootJSONObject.put("type","patient_verification");
        rootJSONObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("userid",memberItem.getIdNo());
        dataJSONObject.put("birthdate",memberItem.getBirthday());
        dataJSONObject.put("password",memberItem.getPwd());
        dataJSONObject.put("token",DeviceToken);
        dataJSONObject.put("type",3);
        rootJSONObject.put("data",dataJSONObject);
        return ZipUtils.gxzip(rootJSONObject.toString());
    }
    //endregion

    //region PatientAdd
    public static void addMember(MemberItem memberItem, MemberHelperCallback callback){
        AddMember addMember = new AddMember(memberItem,callback);
        addMember.execute();
    }
    /**
     * Same flow as Login, including the success check on code, data and isValid, but it reports
     * through memberHelperAddMemberDidFinish.
     */
    private static class AddMember extends AsyncTask<Void, Void, Void> {
        private boolean isSuccessful = false;
        private final MemberItem memberItem;
        private final MemberHelperCallback callback;
        private FHCReturnItem result;

        /**
         * The constructor is public, but the class is private, so only MemberHelper can create it.
         */
        public AddMember (MemberItem memberItem, MemberHelperCallback callback) {
            this.memberItem = memberItem;
            this.callback = callback;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String jsonText = addMemberRequest(memberItem);
                String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
                String[] lines = res.split("\n");
                String returnStr = lines[lines.length-1];
                result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
                isSuccessful = (result.getCode().equals("0") && result.getData()!=null && result.getData().getIsValid().equals("0"));
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) { callback.memberHelperAddMemberDidFinish(isSuccessful,this.result);}
        }
    }
    /**
     * Builds the patient_add envelope. Unlike the login request, it also sends name, mobile and
     * email alongside the credentials, device token and numeric type 3.
     */
    private static String addMemberRequest(MemberItem memberItem) throws JSONException{
        JSONObject rootJSONObject = new JSONObject();
        //region key . key就是request時的當前unixtime
        long timeInMilliseconds = new Date().getTime();
        long currentTimeSeconds = timeInMilliseconds/1000;
        //endregion
        rootJSONObject.put("type","patient_add");
        rootJSONObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("name",memberItem.getName());
        dataJSONObject.put("userid",memberItem.getIdNo());
        dataJSONObject.put("birthdate",memberItem.getBirthday());
        dataJSONObject.put("mobile",memberItem.getPhone());
        dataJSONObject.put("email",memberItem.getEmail());
        dataJSONObject.put("password",memberItem.getPwd());
        dataJSONObject.put("token",DeviceToken);
        dataJSONObject.put("type",3);
        rootJSONObject.put("data",dataJSONObject);
        return ZipUtils.gxzip(rootJSONObject.toString());
    }
    //endregion

    //region PatientEdit
    public static void updateProfile(MemberItem memberItem, MemberHelperCallback callback){
        UpdateProfile updateProfile = new UpdateProfile(memberItem,callback);
        updateProfile.execute();
    }
    /**
     * Same flow as Login except for how success is decided, and it reports through
     * memberHelperUpdateProfileDidFinish.
     */
    private static class UpdateProfile extends AsyncTask<Void, Void, Void> {
        private boolean isSuccessful = false;
        private final MemberItem memberItem;
        private final MemberHelperCallback callback;
        private FHCReturnItem result;

        public UpdateProfile (MemberItem memberItem, MemberHelperCallback callback) {
            this.memberItem = memberItem;
            this.callback = callback;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String jsonText = updateProfileRequest(memberItem);
                String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
                String[] lines = res.split("\n");
                String returnStr = lines[lines.length-1];
                result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
                // Here success means only that a reply arrived and parsed. Neither the code nor
                // isValid is checked, so a caller must inspect returnItem to learn whether the
                // server accepted the change.
                isSuccessful = true;
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) { callback.memberHelperUpdateProfileDidFinish(isSuccessful,this.result);}
        }
    }
    /**
     * Builds the patient_edit envelope with the same data fields as patient_add, in a different
     * key order.
     */
    private static String updateProfileRequest(MemberItem memberItem) throws JSONException{
        JSONObject rootJSONObject = new JSONObject();
        //region key . key就是request時的當前unixtime
        long timeInMilliseconds = new Date().getTime();
        long currentTimeSeconds = timeInMilliseconds/1000;
        //endregion
        rootJSONObject.put("type","patient_edit");
        rootJSONObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("userid",memberItem.getIdNo());
        dataJSONObject.put("birthdate",memberItem.getBirthday());
        dataJSONObject.put("password",memberItem.getPwd());
        dataJSONObject.put("name",memberItem.getName());
        dataJSONObject.put("mobile",memberItem.getPhone());
        dataJSONObject.put("email",memberItem.getEmail());
        dataJSONObject.put("token",DeviceToken);
        dataJSONObject.put("type",3);
        rootJSONObject.put("data",dataJSONObject);
        return ZipUtils.gxzip(rootJSONObject.toString());
    }
    //endregion

    //region Forget password
    public static void forgetPassword(MemberItem memberItem, MemberHelperCallback callback){
        ForgetPassword forgetPassword = new ForgetPassword(memberItem,callback);
        forgetPassword.execute();
    }
    /**
     * Reports through memberHelperForgetPasswordDidFinish and follows the UpdateProfile success
     * rule.
     */
    private static class ForgetPassword extends AsyncTask<Void, Void, Void> {
        private boolean isSuccessful = false;
        private final MemberItem memberItem;
        private final MemberHelperCallback callback;
        private FHCReturnItem result;

        public ForgetPassword (MemberItem memberItem, MemberHelperCallback callback) {
            this.memberItem = memberItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String jsonText = forgetPasswordRequest(memberItem);
                String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
                String[] lines = res.split("\n");
                String returnStr = lines[lines.length-1];
                result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
                // As in UpdateProfile, success only means that the reply parsed; the reply code is
                // not examined.
                isSuccessful = true;
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) { callback.memberHelperForgetPasswordDidFinish(isSuccessful,this.result);}
        }
    }
    /**
     * Builds the patient_forgetPassword envelope with only userid and birthdate in the data
     * object. No password, device token or numeric type is sent.
     */
    private static String forgetPasswordRequest(MemberItem memberItem) throws JSONException{
        JSONObject rootJSONObject = new JSONObject();
        //region key . key就是request時的當前unixtime
        long timeInMilliseconds = new Date().getTime();
        long currentTimeSeconds = timeInMilliseconds/1000;
        //endregion
        rootJSONObject.put("type","patient_forgetPassword");
        rootJSONObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("userid",memberItem.getIdNo());
        dataJSONObject.put("birthdate",memberItem.getBirthday());
        rootJSONObject.put("data",dataJSONObject);
        return ZipUtils.gxzip(rootJSONObject.toString());
    }
    //endregion

    //region ChangePassword
    public static void changePwd(MemberItem memberItem, MemberHelperCallback callback){
        ChangePwd changePwd = new ChangePwd(memberItem,callback);
        changePwd.execute();
    }
    /**
     * Reports through memberHelperChangePwdDidFinish and follows the UpdateProfile success rule.
     */
    private static class ChangePwd extends AsyncTask<Void, Void, Void> {
        private boolean isSuccessful = false;
        private final MemberItem memberItem;
        private final MemberHelperCallback callback;
        private FHCReturnItem result;

        public ChangePwd (MemberItem memberItem, MemberHelperCallback callback) {
            this.memberItem = memberItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String jsonText = changePwdRequest(memberItem);
                String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
                String[] lines = res.split("\n");
                String returnStr = lines[lines.length-1];
                result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
                // As in UpdateProfile, success only means that the reply parsed; the reply code is
                // not examined.
                isSuccessful = true;
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) { callback.memberHelperChangePwdDidFinish(isSuccessful,this.result);}
        }
    }
    /**
     * Builds the patient_changePassword envelope with the current password from getPwd and the new
     * one from getMemberNewPwd. No device token or numeric type is sent.
     */
    private static String changePwdRequest(MemberItem memberItem) throws JSONException{
        JSONObject rootJSONObject = new JSONObject();
        //region key . key就是request時的當前unixtime
        long timeInMilliseconds = new Date().getTime();
        long currentTimeSeconds = timeInMilliseconds/1000;
        //endregion
        rootJSONObject.put("type","patient_changePassword");
        rootJSONObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("userid",memberItem.getIdNo());
        dataJSONObject.put("birthdate",memberItem.getBirthday());
        dataJSONObject.put("password",memberItem.getPwd());
        dataJSONObject.put("newpassword",memberItem.getMemberNewPwd());
        rootJSONObject.put("data",dataJSONObject);
        return ZipUtils.gxzip(rootJSONObject.toString());
    }
    //endregion

    //region 更新備註
    public static void updateMemo(MemberItem memberItem, MemberHelperCallback callback){
        UpdateMemo updateMemo = new UpdateMemo(memberItem,callback);
        updateMemo.execute();
    }
    /**
     * Reports through memberHelperUpdateMemoDidFinish and follows the UpdateProfile success rule.
     */
    private static class UpdateMemo extends AsyncTask<Void, Void, Void> {
        private boolean isSuccessful = false;
        private final MemberItem memberItem;
        private final MemberHelperCallback callback;
        private FHCReturnItem result;

        public UpdateMemo (MemberItem memberItem, MemberHelperCallback callback) {
            this.memberItem = memberItem;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String jsonText = updateMemoRequest(memberItem);
                String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
                String[] lines = res.split("\n");
                String returnStr = lines[lines.length-1];
                result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
                // As in UpdateProfile, success only means that the reply parsed; the reply code is
                // not examined.
                isSuccessful = true;
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) { callback.memberHelperUpdateMemoDidFinish(isSuccessful,this.result);}
        }
    }
    /**
     * Builds the patient_updateMemo envelope with userid, birthdate, the memo, the device token
     * and numeric type 3.
     */
    private static String updateMemoRequest(MemberItem memberItem) throws JSONException{
        JSONObject rootJSONObject = new JSONObject();
        //region key . key就是request時的當前unixtime
        long timeInMilliseconds = new Date().getTime();
        long currentTimeSeconds = timeInMilliseconds/1000;
        //endregion
        rootJSONObject.put("type","patient_updateMemo");
        rootJSONObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("userid",memberItem.getIdNo());
        dataJSONObject.put("birthdate",memberItem.getBirthday());
        dataJSONObject.put("memo",memberItem.getMemo());
        dataJSONObject.put("token",DeviceToken);
        dataJSONObject.put("type",3);
        rootJSONObject.put("data",dataJSONObject);
        return ZipUtils.gxzip(rootJSONObject.toString());
    }
    //endregion

    //region 推播數歸零
    public static void updateNewsCount(MemberItem memberItem, int newsCount, MemberHelperCallback callback){
        UpdateNewsCount updateNewsCount = new UpdateNewsCount(memberItem,newsCount,callback);
        updateNewsCount.execute();
    }
    /**
     * Carries the count from updateNewsCount alongside the member. It reports through
     * memberHelperUpdateNewsCountDidFinish and follows the UpdateProfile success rule.
     */
    private static class UpdateNewsCount extends AsyncTask<Void, Void, Void> {
        private boolean isSuccessful = false;
        private final MemberItem memberItem;
        /**
         * Copied at construction as a primitive, so a later change by the caller does not affect a
         * task that has already started.
         */
        private final int count;
        private final MemberHelperCallback callback;
        private FHCReturnItem result;

        public UpdateNewsCount (MemberItem memberItem, int newsCount, MemberHelperCallback callback) {
            this.memberItem = memberItem;
            this.count = newsCount;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String jsonText = updateNewsCountPwdRequest(memberItem,count);
                String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
                String[] lines = res.split("\n");
                String returnStr = lines[lines.length-1];
                result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
                // As in UpdateProfile, success only means that the reply parsed; the reply code is
                // not examined.
                isSuccessful = true;
            } catch (Exception e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (callback != null) { callback.memberHelperUpdateNewsCountDidFinish(isSuccessful,this.result);}
        }
    }
    /**
     * Builds the patient_resetPushNewsCount envelope. Whatever count the caller passes is sent,
     * not only zero, and no device token is included.
     */
    private static String updateNewsCountPwdRequest(MemberItem memberItem, int newsCount) throws JSONException{
        JSONObject rootJSONObject = new JSONObject();
        //region key . key就是request時的當前unixtime
        long timeInMilliseconds = new Date().getTime();
        long currentTimeSeconds = timeInMilliseconds/1000;
        //endregion
        rootJSONObject.put("type","patient_resetPushNewsCount");
        rootJSONObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("userid",memberItem.getIdNo());
        dataJSONObject.put("birthdate",memberItem.getBirthday());
        // The count is sent as a string, so 0 becomes "0" and 12 becomes "12".
        dataJSONObject.put("pushnews_no",String.valueOf(newsCount));
        rootJSONObject.put("data",dataJSONObject);
        return ZipUtils.gxzip(rootJSONObject.toString());
    }
    //endregion

    //region 手機號碼認證
    //region 手機號碼認證 client send to server and got answer
    public static void memberConformPhone(MemberItem memberItem, MemberManager.MemberCallback callback) throws Exception {
        // Runs on the calling thread and blocks until postFHC returns. Nothing is caught here, so
        // JSON, network and parse exceptions reach the caller, and in that case the callback is
        // never called.
        JSONObject jsonObject = new JSONObject();
        long timeInMilliseconds = new Date().getTime();
        long currentTimeSeconds = timeInMilliseconds / 1000;
        jsonObject.put("type", "member_conformphone");
        jsonObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("userid",memberItem.getIdNo());
        // The three phone and SMS requests take birthdate from getBirthday7, while the patient
        // requests above use getBirthday.
        dataJSONObject.put("birthdate",memberItem.getBirthday7());
        jsonObject.put("data",dataJSONObject);

        String jsonText = ZipUtils.gxzip(jsonObject.toString());
        String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
        String[] lines = res.split("\n");
        String returnStr = lines[lines.length-1];
        FHCReturnItem result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
        // Same success rule as login: code "0", non-null data, and isValid "0". A null code throws
        // here and the exception reaches the caller.
        boolean isSuccessful = (result.getCode().equals("0") && result.getData()!=null && result.getData().getIsValid().equals("0"));
        // The callback always receives getData().getDesc(), even when the call failed. If data is
        // null, the callback receives null as the description.
        callback.DidFinish(isSuccessful,result.getData()!=null ? result.getData().getDesc() : null);
    }
    //endregion

    //region send SMS token
    public static void sendSMSToken(MemberItem memberItem, MemberManager.MemberCallback callback) throws Exception {
        // Same synchronous flow and exception behaviour as memberConformPhone, with type
        // member_sendsms and the same two data fields.
        JSONObject jsonObject = new JSONObject();
        long timeInMilliseconds = new Date().getTime();
        long currentTimeSeconds = timeInMilliseconds / 1000;
        jsonObject.put("type", "member_sendsms");
        jsonObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("userid",memberItem.getIdNo());
        dataJSONObject.put("birthdate",memberItem.getBirthday7());
        jsonObject.put("data",dataJSONObject);

        String jsonText = ZipUtils.gxzip(jsonObject.toString());
        String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
        String[] lines = res.split("\n");
        String returnStr = lines[lines.length-1];
        FHCReturnItem result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
        boolean isSuccessful = (result.getCode().equals("0") && result.getData()!=null && result.getData().getIsValid().equals("0"));
        // A reply with no data passes null as the description.
        callback.DidFinish(isSuccessful,result.getData()!=null ? result.getData().getDesc() : null);
    }
    //endregion

    //region 檢查簡訊認證碼 client send to server and got answer
    public static void chekSMSTokenToConform(String smsCode, MemberItem memberItem, MemberManager.MemberCallback callback) throws Exception {
        // Same synchronous flow as memberConformPhone, but it also sends the code the user entered
        // under the data key token, where the patient requests put the device token.
        JSONObject jsonObject = new JSONObject();
        long timeInMilliseconds = new Date().getTime();
        long currentTimeSeconds = timeInMilliseconds / 1000;
        jsonObject.put("type", "member_conformtoken");
        jsonObject.put("key",currentTimeSeconds);
        JSONObject dataJSONObject = new JSONObject();
        dataJSONObject.put("userid",memberItem.getIdNo());
        dataJSONObject.put("birthdate",memberItem.getBirthday7());
        // 簡訊認證碼
        dataJSONObject.put("token",smsCode);
        jsonObject.put("data",dataJSONObject);

        String jsonText = ZipUtils.gxzip(jsonObject.toString());
        String res = NetworkHelper.postFHC(FHCUrl,FHCId,jsonText);
        String[] lines = res.split("\n");
        String returnStr = lines[lines.length-1];
        FHCReturnItem result = new FHCReturnItem(ZipUtils.gxunzip(returnStr));
        boolean isSuccessful = (result.getCode().equals("0") && result.getData()!=null && result.getData().getIsValid().equals("0"));
        // The item's certification is set before the callback runs, so the callback already sees
        // the new flag. On failure, setCertification receives false.
        memberItem.setCertification(isSuccessful);
        callback.DidFinish(isSuccessful,result.getData()!=null ? result.getData().getDesc() : null);
    }
    //endregion
    //endregion

    public interface Callback {
        /**
         * Implemented with empty bodies by MemberHelperCallback. Each method receives the task's
         * success flag and the parsed reply, which is null when the task failed before parsing.
         */
        void memberHelperAddMemberDidFinish(boolean isSuccess, FHCReturnItem returnItem);

        void memberHelperChangePwdDidFinish(boolean isSuccess, FHCReturnItem returnItem);

        void memberHelperForgetPasswordDidFinish(boolean isSuccess, FHCReturnItem returnItem);

        void memberHelperLoginDidFinish(boolean isSuccess, FHCReturnItem returnItem);

        void memberHelperUpdateMemoDidFinish(boolean isSuccess, FHCReturnItem returnItem);

        void memberHelperUpdateNewsCountDidFinish(boolean isSuccess, FHCReturnItem returnItem);

        void memberHelperUpdateProfileDidFinish(boolean isSuccess, FHCReturnItem returnItem);
    }
}
