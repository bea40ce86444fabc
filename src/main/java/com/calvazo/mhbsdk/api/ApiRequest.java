package com.calvazo.mhbsdk.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * 透過伺服器進行 Request 存取
 */
public final class ApiRequest extends VolleyRequest implements VolleyRequest.ResponseCallback {
    /**
     * One Gson instance, static and replaced on every send call.
     */
    private static Gson gson;
    private Context context;
    private String url;
    private HashMap<String, String>params;
    private ResultListener listener;
    private ProgressDialog progressDialog;
    private boolean isActivityContext;

    // 回呼
    public interface ResultListener{
        void onSuccess(String val);
        void onError();
    }

    // http 連線類型
    public enum HttpConnectType{
        HTTP_GET, HTTP_POST
    }

    /**
     * 以 JSON 參數取得 API 回應內容
     * @param context Context
     * @param url url
     * @param params 要傳遞的參數
     * @param listener ResultListener
     * @param connectType HttpConnectType
     * @param dialogMsg Dialog message
     */
    public static void sendJsonRequest(Context context, String url, HashMap<String, Object> params, ResultListener listener,
                                       HttpConnectType connectType, HashMap<String, String>dialogMsg){
        // dialogMsg is dereferenced without a null check, so callers of this variant must pass a
        // map, even an empty one.
        ApiRequest apiRequest = new ApiRequest(context);
        /* Dialog Msg */
        String title = "處理中";
        String msg = "請稍後...";
        if(!TextUtils.isEmpty(dialogMsg.get("title"))){
            title = dialogMsg.get("title");
        }
        if(!TextUtils.isEmpty(dialogMsg.get("msg"))){
            msg = dialogMsg.get("msg");
        }
        // The dialog is shown before serialization, so it is already visible if toJson throws and
        // the method returns early.
        apiRequest.showProgress(title, msg);
        /* Link */
        apiRequest.url = url;
        /* Param */
        HashMap<String, String>paramMap = new HashMap<>();
        // Transfer to GSON
        gson = new Gson();
        try {
            // The whole params map travels as one field named "json" holding its JSON text, e.g.
            // {a=1} becomes json={"a":1}.
            paramMap.put("json", gson.toJson(params));
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        // 塞入參數 params
        apiRequest.params = paramMap;
        apiRequest.listener = listener;
        /* Http Type (GET, POST) */
        if(connectType == HttpConnectType.HTTP_GET) {
            apiRequest.sendGet();
        }else if(connectType == HttpConnectType.HTTP_POST) {
            apiRequest.sendPost();
        }
    }

    /**
     * 取得 API 回應內容
     * @param context Context
     * @param url url
     * @param params 要傳遞的參數
     * @param listener ResultListener
     * @param connectType HttpConnectType
     * @param dialogMsg Dialog message
     */
    public static void sendRequest(Context context, String url, HashMap<String, String> params, ResultListener listener
            , HttpConnectType connectType, HashMap<String, String>dialogMsg){
        ApiRequest apiRequest = new ApiRequest(context);
        /* Dialog Msg */
        String title = "處理中";
        String msg = "請稍後...";
        // A null dialogMsg means no progress dialog at all for this request.
        if(dialogMsg != null){
            if(!TextUtils.isEmpty(dialogMsg.get("title"))){
                title = dialogMsg.get("title");
            }
            if(!TextUtils.isEmpty(dialogMsg.get("msg"))){
                msg = dialogMsg.get("msg");
            }
            apiRequest.showProgress(title, msg);
        }
        /* Link */
        apiRequest.url = url;
        /* Param */
        HashMap<String, String>paramMap = new HashMap<>();
        // Transfer to GSON
        gson = new Gson();
        try {
            // The caller's map is replaced by a single "json" entry. If conversion throws, the
            // original map is sent unchanged.
            paramMap.put("json", gson.toJson(params));
            // With the wrapped map, a GET replaces every "json" in the url with the JSON text.
            params = paramMap;
        }catch (Exception e){
            // 轉換失敗時沿用原本的參數
        }
        // 塞入參數 params
        apiRequest.params = params;
        apiRequest.listener = listener;
        /* Http Type (GET, POST) */
        if(connectType == HttpConnectType.HTTP_GET) {
            apiRequest.sendGet();
        }else if(connectType == HttpConnectType.HTTP_POST) {
            apiRequest.sendPost();
        }
    }

    @Override
    public final void onSuccess(String response) {
        // The dialog is dismissed before the listener runs, so the listener may open its own UI.
        hideDialog();
        listener.onSuccess(response);
    }

    @Override
    public final void onError() {
        hideDialog();
        listener.onError();
    }

    // private 建構子
    private ApiRequest(Context context){
        setCallback(this);
        this.context = context;
    }

    // 顯示 Dialog
    private ApiRequest showProgress(String title, String msg){
        // This is set even for a non-Activity context, but progressDialog stays null then, so
        // hideDialog returns before its Activity cast.
        isActivityContext = true;
        if(context instanceof Activity){
            if(TextUtils.isEmpty(title)){
                title = "Processing";
            }
            if(TextUtils.isEmpty(msg))
                msg = "Please wait...";
            // ProgressDialog.show already displays the dialog. showDialog later only re-shows it
            // while the Activity is alive.
            progressDialog = ProgressDialog.show(context, title, msg, true);
        }
        return this;
    }

    // 顯示 Dialog (ProgressDialog.show)
    private void showDialog(){
        if(progressDialog == null){
            return;
        }
        if(isActivityContext && context instanceof Activity){
            // Showing a dialog on a finishing Activity can fail with a window error.
            if(!((Activity) context).isFinishing()){
                progressDialog.show();
            }
        }
    }

    // 隱藏 Dialog
    private void hideDialog(){
        if(progressDialog == null){
            return;
        }
        if(isActivityContext){
            // Dismiss is skipped once the Activity is finishing, so no window call is made on a
            // closing Activity.
            if(!((Activity) context).isFinishing()){
                progressDialog.dismiss();
            }
        }
    }

    // Post 方式取得 API 回應內容
    private void sendPost() {
        // An empty url fails at once through onError, and no request is queued.
        if(TextUtils.isEmpty(url)) {
            hideDialog();
            listener.onError();
            return;
        }
        showDialog();
        postRequest(context, url, params);
    }

    // Get 方式取得 API 回應內容
    private void sendGet() {
        if(!TextUtils.isEmpty(url)) {
            showDialog();
            String tmpLink = url;
            if (params != null) {
                if (params.size() > 0) {
                    for (String thisKey : params.keySet()) {
                        // Each key is matched as a regex and each value is inserted literally.
                        // HashMap order decides which key is replaced first.
                        tmpLink = tmpLink.replaceAll(thisKey, Matcher.quoteReplacement(params.get(thisKey)));
                    }
                }
            }
            getRequest(context, tmpLink);
            return;
        }

        hideDialog();
        listener.onError();
    }
}
