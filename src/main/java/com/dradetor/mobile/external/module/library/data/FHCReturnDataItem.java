/*
 * Turns the JSON text of a response's data object into fields. The constructor always reads
 * isValid and desc as text. Then, chosen by the type string, it either builds a member and its
 * push news list when isValid is "0", or reads an appointment number. Fields the payload lacks
 * keep their defaults: null, or 0 for pushnews_no.
 */
package com.dradetor.mobile.external.module.library.data;

import com.dradetor.mobile.external.module.member.MemberItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FHCReturnDataItem {
    private String isValid;
    private String desc;
    private ArrayList<PushNewsItem> pushNewsItems;
    private int pushnews_no;
    private String appointment_no;
    private MemberItem memberItem;

    /**
     * A missing or JSON-null isValid reads as "1" here, while the constructor tests the raw field
     * instead.
     */
    public String getIsValid() {
        if(isValid==null){
            return "1";
        }
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public MemberItem getMemberItem() {
        return memberItem;
    }

    public void setMemberItem(MemberItem memberItem) {
        this.memberItem = memberItem;
    }

    public String getAppointment_no() {
        return appointment_no;
    }

    public void setAppointment_no(String appointment_no) {
        this.appointment_no = appointment_no;
    }

    public int getPushnews_no() {
        return pushnews_no;
    }

    public ArrayList<PushNewsItem> getPushNewsItems() {
        return pushNewsItems;
    }

    // Parses the "data" payload; which extra fields are read depends on the response type.
    public FHCReturnDataItem(String FHC_DATA, String patient_type){
        // patient_type must not be null, since equals is called on it. A JSONException, including
        // one from unparseable text, is printed and keeps only the fields read so far; for
        // example, invalid text leaves isValid null, so getIsValid returns "1".
        try {
            JSONObject jsonObject = new JSONObject(FHC_DATA);
            if (!jsonObject.isNull("isValid")) {
                // Appending "" turns a number into text, so a payload value of 0 or "0" both give
                // "0".
                isValid = jsonObject.get("isValid")+"";
            }
            if (!jsonObject.isNull("desc")) {
                desc = jsonObject.get("desc")+"";
            }

            if (patient_type.equals("patient_verification")){
                if ("0".equals(isValid)) {

                    // The member is built from the whole data text, not from a nested object.
                    memberItem = new MemberItem(FHC_DATA);

                    if (!jsonObject.isNull("pushnews_no")) {
                        pushnews_no = jsonObject.getInt("pushnews_no");
                    }
                    if (!jsonObject.isNull("message")) {
                        Gson gson = new Gson();
                        // The generic type token lets Gson build each list element as a
                        // PushNewsItem.
                        pushNewsItems = gson.fromJson(jsonObject.getString("message"), new TypeToken<ArrayList<PushNewsItem>>(){}.getType());
                    }
                }
            }
            else if (patient_type.equals("appointment_add")){
                JSONObject done     = new JSONObject(FHC_DATA);
                if (!done.isNull("appointment_no")) {
                    appointment_no   = done.get("appointment_no")+"";
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
