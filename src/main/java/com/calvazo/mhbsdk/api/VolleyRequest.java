/*
 * Sends GET or POST string requests through one Volley queue shared by every instance, and reports
 * each outcome to the single callback registered with setCallback. The queue is created lazily
 * from the Context given to whichever of postRequest or getRequest runs first. Each method builds
 * a request whose listeners forward success or failure to the callback, then both go through
 * requestPrepare, which turns off caching, sets the retry policy and enqueues.
 */
package com.calvazo.mhbsdk.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * 透過 volley 取得 request
 */
public class VolleyRequest {
    private ResponseCallback callback;
    /**
     * Static, so every instance adds to the queue built by whichever call first found it null.
     */
    private static RequestQueue requestQueue;


    public interface ResponseCallback{
        void onSuccess(String val);
        void onError();
    }

    /**
     * Set this before a response can arrive: with a null callback, both listeners drop the result
     * without reporting anything.
     */
    public final VolleyRequest setCallback(ResponseCallback callback){
        this.callback = callback;
        return this;
    }


    public final void postRequest(Context context, String link, final Map<String, String> params){

        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(context);
        }


        // The listeners read self.callback when the response arrives, so a callback replaced after
        // the request was sent still receives the result.
        final VolleyRequest self = this;
        // 設置 request (post)
        StringRequest stringRequest = new ParamStringRequest(this, link
                , new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                if(self.callback != null){
                    self.callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if(self.callback != null){
                    self.callback.onError();
                }
            }
        }, params);

        requestPrepare(stringRequest);
    }


    /**
     * Get 方式取得 response
     * @param url link
     */
    public final void getRequest(Context context, String url){
        // Same lazy creation as in postRequest, so whichever method runs first with a null queue
        // supplies the Context for all later requests.
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(context);
        }

        final VolleyRequest self = this;
        // 設置 request (get)
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                if(self.callback != null){
                    self.callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if(self.callback != null){
                    self.callback.onError();
                }
            }
        });

        requestPrepare(stringRequest);
    }

    // 共用 request prepare
    private void requestPrepare(StringRequest stringRequest){
        // 不使用快取
        stringRequest.setShouldCache(false);
        // server 接收時間, maxRetryCount, socket timeout multiplier
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1f));
        // add
        requestQueue.add(stringRequest);
    }


}
