/*
 * Holds the app's saved setup: the list of users, the list of followed departments
 * (DivListInfoItem) and a user password. It is persisted as one Gson JSON string passed through
 * ZipUtils and kept in the "FMSetup" preferences file under the key "Setup". Call load on a fresh
 * instance to fill it, and call save after changes to write it back. Department lists always come
 * back sorted by hospital ID, then division number, and can also be grouped per hospital for
 * membership checks.
 */
package com.dradetor.mobile.library.data;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.ZipUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SetupItem {
    /**
     * Gson skips static and transient fields, so only userItems, deptItems and userPwd go into the
     * stored JSON.
     */
    public final static transient int PasswordMaxLength = 12;
    private final transient String PreferencesFileName = "FMSetup";
    private final transient String PreferencesKey = "Setup";
    private ArrayList<UserItem> userItems;
    private ArrayList<DivListInfoItem> deptItems;
    private String userPwd;

    public SetupItem() {
    }

    public SetupItem load() {
        // Mode 0 is the private preferences mode.
        SharedPreferences preferences = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName, 0);
        String compresSetupString = preferences.getString(PreferencesKey, "");
        // When nothing is stored yet, the fields keep their current values and the instance is
        // returned unchanged.
        if (!TextUtils.isEmpty(compresSetupString)) {
            String setupString = ZipUtils.gxunzip(compresSetupString);
            Gson gson = new Gson();
            SetupItem tempSetupItem = gson.fromJson(setupString, SetupItem.class);
            // Copies through the getters, so missing lists become empty lists and the department
            // list is sorted on load.
            userItems = tempSetupItem.getUserItems();
            deptItems = tempSetupItem.getDeptItems();
            userPwd = tempSetupItem.getUserPwd();
        }
        return this;
    }

    public SetupItem save() {
        SharedPreferences preferences = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName, 0);
        Gson gson = new Gson();
        String compresSetupString = ZipUtils.gxzip(gson.toJson(this));
        // apply writes to disk in the background; the in-memory preferences reflect the new value
        // at once.
        preferences.edit().putString(PreferencesKey, compresSetupString).apply();
        return this;
    }

    public ArrayList<UserItem> getUserItems() {
        if (userItems == null) {
            userItems = new ArrayList<>();
        }
        return userItems;
    }

    public ArrayList<DivListInfoItem> getDeptItems() {
        if (deptItems == null) {
            deptItems = new ArrayList<>();
        }
        // Sorts the stored list in place on every call, so callers holding this list see the
        // sorted order. Two items with the same hospital ID are ordered by divNo.
        Collections.sort(deptItems, new Comparator<DivListInfoItem>() {
            @Override
            public int compare(DivListInfoItem leftItem, DivListInfoItem rightItem) {
                int result = leftItem.getHospitalID().compareTo(rightItem.getHospitalID());
                if (result == 0) {
                    return leftItem.getDivNo().compareTo(rightItem.getDivNo());
                }
                return result;
            }
        });
        return deptItems;
    }

    /**
     * Builds a new map on each call. Each hospital's list keeps the sorted order from
     * getDeptItems, and every entry refers to the same item objects as the stored list.
     */
    public HashMap<String, ArrayList<DivListInfoItem>> getDeptItemsByHospitalID() {
        HashMap<String, ArrayList<DivListInfoItem>> deptItems = new HashMap<>();
        for (DivListInfoItem divListInfoItem : getDeptItems()) {
            String hospitalID = divListInfoItem.getHospitalID();

            ArrayList<DivListInfoItem> deptList = deptItems.get(hospitalID);
            if (deptList == null) {
                deptList = new ArrayList<>();
            }
            deptList.add(divListInfoItem);
            deptItems.put(hospitalID, deptList);
        }
        return deptItems;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserItems(ArrayList<UserItem> items) {
        userItems = items;
    }

    public void setDeptItems(ArrayList<DivListInfoItem> items) {
        deptItems = items;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    /**
     * Two users are the same when their ID numbers are equal; birthday is not compared.
     */
    public boolean isUserExist(UserItem compareItem) {
        for (UserItem userItem : getUserItems()) {
            if (userItem.getIdNumber().equals(compareItem.getIdNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the hospital has no departments. Otherwise it matches on division number
     * only within that hospital, so the same divNo under another hospital does not count.
     */
    public boolean isDeptExist(DivListInfoItem compareItem, String hospitalID) {
        ArrayList<DivListInfoItem> deptItems = getDeptItemsByHospitalID().get(hospitalID);
        if (deptItems != null) {
            for (DivListInfoItem divListInfoItem : deptItems) {
                if (divListInfoItem.getDivNo().equals(compareItem.getDivNo())) {
                    return true;
                }
            }
        }
        return false;
    }

}
