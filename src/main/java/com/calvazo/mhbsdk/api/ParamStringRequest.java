/*
 * Posts a caller-supplied parameter map through Volley: the request is fixed to POST, and
 * getParams hands the stored map back so Volley form-encodes it into the body.
 */
package com.calvazo.mhbsdk.api;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

final class ParamStringRequest extends StringRequest{
    private VolleyRequest owner;
    private Map params;

    ParamStringRequest(VolleyRequest owner, String url, Response.Listener<String> listener
            , Response.ErrorListener errorListener, Map _params) {
        super(Method.POST, url, listener, errorListener);
        this.owner = owner;
        this.params = _params;
    }

    @Override
    protected final Map<String, String> getParams(){
        // Volley reads this while building the body, and the map is returned exactly as passed in.
        return params;
    }
}
