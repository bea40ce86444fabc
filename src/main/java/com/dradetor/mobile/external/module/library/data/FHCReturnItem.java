/*
 * Parses the outer JSON envelope of a response into code, type, desc and data. The data value goes
 * to FHCReturnDataItem along with type, which selects the fields it reads, and its raw text is
 * kept as well. A JSONException is printed, and the fields not yet read stay null.
 */
package com.dradetor.mobile.external.module.library.data;

import org.json.JSONException;
import org.json.JSONObject;

public class FHCReturnItem {
    private String code;
    private FHCReturnDataItem data;
    private String type;
    private String desc;
    private String dataStirng;

    public String getDataStirng() {
        return dataStirng;
    }

    public void setDataStirng(String dataStirng) {
        this.dataStirng = dataStirng;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public FHCReturnDataItem getData() {
        return data;
    }

    public void setData(FHCReturnDataItem data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public FHCReturnItem() {
    }

    public FHCReturnItem(String FHC_DATA){
        try {
            JSONObject done     = new JSONObject(FHC_DATA);
            if (!done.isNull("code")) {
                code   = done.get("code")+"";
            }
            if (!done.isNull("type")) {
                type   = done.get("type")+"";
                // data is read only when type is present, so a payload without type leaves data
                // and dataStirng null.
                if (!done.isNull("data")) {
                    data   = new FHCReturnDataItem(done.get("data")+"",type);
                    dataStirng   = done.get("data")+"";
                }
            }
            if (!done.isNull("desc")) {
                desc   = done.get("desc")+"";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
