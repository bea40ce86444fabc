/*
 * Speaks a JSON command protocol to a remote service. Each public request method builds an
 * envelope with a whole-second timestamp "ti", a tag "ta", sometimes the session token "to", and a
 * "co" array with one command made of a function name "fu" and parameters "pa", then hands it to
 * getData. GetData compresses and Des3-encrypts the envelope in the background, posts it, and on
 * HTTP 200 decrypts, decompresses and parses the reply. onPostExecute stores the token from any
 * login result and forwards the reply's "co" array to the callback context; every failure reports
 * 0 instead. One instance keeps the token, the selected target and the Des3 cipher across calls.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import co.des.Des3;

import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.CommonFunctionCallBackFragmentActivity;
import com.dradetor.mobile.library.common.GetInternetDataCallBack;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;
import com.dradetor.mobile.library.data.ThreeHyper.ThreeHyperUserInfo;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ThreeHypersHelper {
    /**
     * The constructor and changParentFunction cast a Context to this type, so the context must
     * implement GetInternetDataCallBack or the cast throws ClassCastException.
     */
    private GetInternetDataCallBack parentFunction;
    private final Des3 des3;
    /**
     * Set only in onPostExecute from a "login" result; null until then. getTargets, uploadData and
     * createTarget copy it into the envelope.
     */
    private String token;
    /**
     * uploadData dereferences this without a null check, so setNowSelectTarget must be called
     * first.
     */
    private TargetInfo nowSelectTarget;
    private ThreeHyperUserInfo nowUserInfo;
    private String userID;
    private final Context context;
    private final boolean isOnline;

    static{
        // Must run before any instance exists, because the constructor calls the native methods
        // encCodeP1 and encCodeP2.
        System.loadLibrary("native-lib");
    }

    public ThreeHypersHelper(Context context)
    {
        this.isOnline = true;
        this.context = context;
        String p1 = encCodeP1();
        String p2 = encCodeP2();
        // Every '*' is removed from the first native part and every '#' from the second before
        // they build the one Des3 that encodes every request and decodes every reply of this
        // instance.
        des3 = new Des3(p1.replaceAll("\\*", ""), p2.replaceAll("#",""));
        parentFunction = (GetInternetDataCallBack)context;
    }
    /**
     * GetData reads the parentFunction field when it reports, so requests already running also
     * report to the new context; the same cast rule applies.
     */
    public void changParentFunction(Context context)
    {
        this.parentFunction = (GetInternetDataCallBack)context;
    }

    /**
     * One execution handles one request: args[0] is the envelope. The background step returns the
     * parsed reply, or null after it has already reported 0.
     */
    private class GetData extends AsyncTask<JSONObject, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(JSONObject... args)
        {
            TaskReturn tr;
            JSONObject input = args[0];

            try {
                // Compression comes before encryption, and the reply is undone in reverse order
                // (decrypt, then decompress); both sides must stay in step with the server.
                String code = CommonFunction.compress(input.toString());
                String enc = des3.encode(code);

                TaskParams taskParams = new TaskParams();
                String urlString;
                if(isOnline)
                {
                    urlString = "https://service01.example/common/3hyper";
                }else{
                    urlString = "https://service01.example/common/3hyper";
                }
                taskParams.setUrlString(urlString);
                // The compressed, encrypted envelope is sent as the single "command" parameter.
                taskParams.getParams().put("command", des3.encode(code));
                taskParams.setTag(101);

                tr = NetworkHelper.postThreeHyper(taskParams);

                // Only HTTP 200 is parsed. Any other code, an IOException, or any other failure,
                // including a reply that will not decrypt or parse, calls
                // getMessageFromSubClass(0) from this background step and returns null.
                if(tr.getResponseCode()== HttpsURLConnection.HTTP_OK)
                {
                    String deStr = des3.decode(tr.getResponseMessage());
                    String deBackStr = CommonFunction.decompress(deStr);

                    JSONTokener jTokener = new JSONTokener(deBackStr);
                    JSONObject root = new JSONObject(jTokener);
                    return root;
                } else {
                    parentFunction.getMessageFromSubClass(0);
                }

            } catch (IOException e) {
                parentFunction.getMessageFromSubClass(0);
            } catch (Exception e) {
                parentFunction.getMessageFromSubClass(0);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            super.onPostExecute(data);


            // A null result means failure was already reported, so nothing more is sent.
            if(null != data){
                try {
                    // A reply without a "co" array, or an entry missing "fu" (or a login entry
                    // missing "token"), throws JSONException and reports 0 instead of forwarding
                    // the array.
                    JSONArray ja = data.getJSONArray("co");

                    for(int i=0;i<ja.length();i++)
                    {
                        JSONObject jb = ja.getJSONObject(i);

                        // Each "login" entry overwrites the token, so if there are several the
                        // last one wins. The whole array is forwarded either way.
                        if(jb.getString("fu").equals("login"))
                        {
                            token = jb.getString("token");
                        }
                    }

                    parentFunction.getMessageFromSubClassByBundle(ja);
                } catch (JSONException e) {
                    parentFunction.getMessageFromSubClass(0);
                }
            }
        }
    }

    /**
     * Starts a new GetData task for the envelope and returns at once; results arrive only through
     * parentFunction.
     */
    public void getData(JSONObject jsonObject){
        new GetData().execute(jsonObject);
    }


    /**
     * Sends the account as "no" and the password as "pwd" in a "login" command without any token;
     * the reply's token is kept for later calls. "ti" is whole seconds, taken from milliseconds
     * divided by 1000.
     */
    public void login(String accountStr,String passwordStr){
        JSONObject root = null;
        try {
            root = new JSONObject();//根節點
            long timeMillis = System.currentTimeMillis() / 1000;//取得系統時間
            root.put("ti", timeMillis);
            root.put("ta", "tag01");


            JSONObject com = new JSONObject();
            com.put("fu", "login");
            com.put("ta", "tag.fu1");


            JSONArray pa = new JSONArray();
            //接下來資料
            JSONObject no = new JSONObject();
            no.put("no", accountStr);
            no.put("pwd", passwordStr);

            com.put("pa", no);
            pa.put(com);

            root.put("co", pa);
            getData(root);
        } catch (JSONException e) {
            // On this exception no request is sent and the callback hears nothing.
            Log.e("MYAPP", "unexpected JSON exception", e);

        }
    }

    /**
     * The caller's object goes out unchanged as "pa" of a "createNew" command, with no token.
     */
    public void createNew(JSONObject no){
        JSONObject root = null;
        try {
            root = new JSONObject();//根節點
            long timeMillis = System.currentTimeMillis() / 1000;//取得系統時間
            root.put("ti", timeMillis);
            root.put("ta", "tag01");

            JSONObject com = new JSONObject();
            com.put("fu", "createNew");
            com.put("ta", "tag.fu2");
            JSONArray pa = new JSONArray();
            //接下來資料
            com.put("pa", no);
            pa.put(com);

            root.put("co", pa);

            getData(root);
        } catch (JSONException e) {
            Log.e("MYAPP", "unexpected JSON exception", e);

        }
    }

    /**
     * Sends only the given "no" in a "getPassword" command, with no token.
     */
    public void getPassword(String no)
    {
        JSONObject root = null;
        try {
            root = new JSONObject();//根節點
            long timeMillis = System.currentTimeMillis() / 1000;//取得系統時間
            root.put("ti", timeMillis);
            root.put("ta", "tag01");

            JSONObject com = new JSONObject();
            com.put("fu", "getPassword");
            com.put("ta", "tag.fu2");
            JSONArray pa = new JSONArray();
            //接下來資料
            JSONObject son = new JSONObject();
            son.put("no", no);
            com.put("pa", son);
            pa.put(com);

            root.put("co", pa);

            getData(root);
        } catch (JSONException e) {
            Log.e("MYAPP", "unexpected JSON exception", e);

        }
    }

    /**
     * Sends a "getData" command for the given user number, and the envelope carries the login
     * token.
     */
    public void getTargets(String user)
    {
        try {
            JSONObject root = new JSONObject();//根節點
            long timeMillis = System.currentTimeMillis() / 1000;//取得系統時間
            root.put("ti", timeMillis);
            root.put("ta", "tag01");
            // org.json removes a key put with a null value, so before login the envelope has no
            // "to" key at all.
            root.put("to",token);

            JSONObject com = new JSONObject();
            com.put("fu", "getData");
            com.put("ta", "tag.fu2");
            JSONArray pa = new JSONArray();
            //接下來資料
            JSONObject son = new JSONObject();
            son.put("no",user);
            com.put("pa", son);
            pa.put(com);

            root.put("co", pa);

            getData(root);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the selected target's number and its measurement lists in a "saveData" command.
     */
    public void uploadData()
    {
        try {
            JSONObject root = new JSONObject();//根節點
            long timeMillis = System.currentTimeMillis() / 1000;//取得系統時間
            root.put("ti", timeMillis);
            root.put("ta", "tag01");
            root.put("to",token);

            JSONObject com = new JSONObject();
            com.put("fu", "saveData");
            com.put("ta", "tag.fu3");

            JSONArray pa = new JSONArray();
            //接下來資料

            JSONObject son = new JSONObject();
            son.put("no",nowSelectTarget.getNo());
            JSONObject answer = new JSONObject();
            // Each non-empty list is turned into a JSON string by Gson (a string value, not a
            // nested array) under "bs", "bp" or "bmi". Empty lists are left out, so if all three
            // are empty the answer is an empty object. The getters sort each list newest-first
            // before it is written.
            if(!nowSelectTarget.getBsItems().isEmpty()){
                answer.put("bs",(new Gson().toJson(nowSelectTarget.getBsItems())));
            }

            if(!nowSelectTarget.getBpItems().isEmpty()){
                answer.put("bp",(new Gson().toJson(nowSelectTarget.getBpItems())));
            }

            if(!nowSelectTarget.getBmiItems().isEmpty()){
                answer.put("bmi",(new Gson().toJson(nowSelectTarget.getBmiItems())));
            }

            // answerList always holds exactly one answer object.
            JSONArray answerList = new JSONArray();
            answerList.put(answer);
            son.put("answerList",answerList);

            com.put("pa", son);
            pa.put(com);


            root.put("co", pa);

            getData(root);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    public ThreeHyperUserInfo getNowUserInfo() {
        return nowUserInfo;
    }

    public void setNowUserInfo(ThreeHyperUserInfo nowUserInfo) {
        this.nowUserInfo = nowUserInfo;
    }

    /**
     * Logs under the runtime class's simple name; null is ignored.
     */
    public void nslog(String str) {
        if (str != null)
            Log.d(this.getClass().getSimpleName(), str);
    }

    /**
     * Sends the caller's object as "pa" of an "addTarget" command with the token; unlike the other
     * builders, the command has no "ta" tag.
     */
    public void createTarget(JSONObject no){
        JSONObject root = null;
        try {
            root = new JSONObject();//根節點
            long timeMillis = System.currentTimeMillis() / 1000;//取得系統時間
            root.put("ti", timeMillis);
            root.put("ta", "tag01");
            root.put("to",token);

            JSONObject com = new JSONObject();
            com.put("fu", "addTarget");
            JSONArray pa = new JSONArray();
            //接下來資料
            com.put("pa", no);
            pa.put(com);

            root.put("co", pa);

            getData(root);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TargetInfo getNowSelectTarget() {
        return nowSelectTarget;
    }

    public void setNowSelectTarget(TargetInfo nowSelectTarget) {
        this.nowSelectTarget = nowSelectTarget;
    }

    /**
     * A single space is the default for a missing "user" entry, so an absent entry yields an empty
     * ThreeHyperUserInfo. Otherwise the stored text is decrypted by the ThreeHyperUserInfo(String)
     * constructor.
     */
    public ThreeHyperUserInfo reloadThreeUserInfo() {

        SharedPreferences settings = context.getSharedPreferences("ThreeHyperUserInfo", Context.MODE_PRIVATE);
        String en = settings.getString("user", " ");
        ThreeHyperUserInfo threeHyperUserInfos;
        if (en.equals(" ")) {
            threeHyperUserInfos = new ThreeHyperUserInfo();
        } else {
            threeHyperUserInfos = new ThreeHyperUserInfo(en);
        }

        return threeHyperUserInfos;
    }

    /**
     * Stores the encrypted toWriteString form with commit(), which writes synchronously, so
     * reloadThreeUserInfo sees it right away.
     */
    public void writeUserInfo(ThreeHyperUserInfo userInfo) {
        SharedPreferences settings = context.getSharedPreferences("ThreeHyperUserInfo", Context.MODE_PRIVATE);
        settings.edit().putString("user", userInfo.toWriteString()).commit();
    }

    /**
     * Removes only the "user" key; reloadThreeUserInfo then returns an empty user info.
     */
    public void cleanThreeHyperUserInfo() {
        SharedPreferences localPreferences = context.getSharedPreferences("ThreeHyperUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = localPreferences.edit();
        editor.remove("user");
        editor.commit();
    }

    private CommonFunctionCallBackFragmentActivity currentFragmentActivity;
    private CommonFunctionCallBackActivity currentActivity;
    /**
     * Clears currentActivity, so at most one of the two current-screen references is held.
     */
    public void setCurrentFragmentActivity(CommonFunctionCallBackFragmentActivity currentFragmentActivity) {
        this.currentFragmentActivity = currentFragmentActivity;
        currentActivity = null;
    }

    //回傳加密封包用的金鑰片段
    public native String encCodeP1();

    /**
     * Second native key part; the constructor strips its '#' characters before use.
     */
    public native String encCodeP2();

}
