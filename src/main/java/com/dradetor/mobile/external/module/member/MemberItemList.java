/*
 * Keeps a list of members in a private SharedPreferences file. save serializes this object with
 * Gson, encodes the JSON through ZipUtils.gxzip and stores it under one key. load reverses those
 * steps into this same instance. The two lookups match members by ID number.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradetor.mobile.external.module.library.common.ZipUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MemberItemList {
    /**
     * transient keeps Gson from writing the file name and key into the saved JSON, so only
     * memberItems is stored.
     */
    private transient final String PreferencesFileName = "MemberListInfo";
    private transient final String PreferencesKey = "MemberList";

    private ArrayList<MemberItem> memberItems;

    /**
     * Replaces memberItems only when something is stored; with nothing saved, the current list
     * stays, and the same instance is returned so calls can be chained.
     */
    public MemberItemList load(Context context) {
        int mode = Context.MODE_PRIVATE;
        SharedPreferences sharedPreferences = context.getSharedPreferences( PreferencesFileName, mode);
        String stringZ = sharedPreferences.getString( PreferencesKey, "");
        if( !TextUtils.isEmpty( stringZ )) {
            String uzStr = ZipUtils.gxunzip( stringZ );
            Gson gson = new Gson();
            MemberItemList list = gson.fromJson(uzStr, MemberItemList.class);
            // getMemberItems turns a missing list in the stored JSON into an empty list rather
            // than null.
            memberItems = list.getMemberItems();
        }
        return this;
    }

    public MemberItemList save(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences( PreferencesFileName, Context.MODE_PRIVATE );
        Gson gson = new Gson();
        String json = gson.toJson(this);
        String resultStr = ZipUtils.gxzip( json );
        sharedPreferences.edit().putString( PreferencesKey, resultStr).apply();
        return this;
    }

    public ArrayList<MemberItem> getMemberItems() {
        if( memberItems == null ) {
            memberItems = new ArrayList<>();
        }

        return memberItems;
    }

    public void setMemberItems(ArrayList<MemberItem> memberItems) {
        this.memberItems = memberItems;
    }

    /**
     * Every stored item must have a non-null ID number because equals is called on it; a null ID
     * in the argument simply matches nothing.
     */
    public boolean isMemberExist( MemberItem memberItem ) {
        for( MemberItem item : getMemberItems() ) {
            if( item.getIdNo().equals( memberItem.getIdNo() )) {
                return true;
            }
        }
        return false;
    }

    public int memberIndex( MemberItem memberItem ) {
        for( MemberItem item : getMemberItems() ) {
            if( item.getIdNo().equals( memberItem.getIdNo() )) {
                // MemberItem does not override equals, so indexOf finds this same object and the
                // result is the position of the first ID match.
                return getMemberItems().indexOf( item );
            }
        }
        return -1;
    }
}
