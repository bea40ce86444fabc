/*
 * Holds one target's identity fields and three measurement lists. Each list getter sorts its list
 * in place, newest first by descending unique key text, and returns the live list. Each key-map
 * method maps unique keys to list positions in whatever order the list has at that moment. The
 * JSON constructor copies only the keys present and leaves the rest null.
 */
package com.dradetor.mobile.library.data.ThreeHyper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetInfo {
    private String no;
    private String name;
    private String birthday;
    private String sex;

    /**
     * The lists start empty, but the setters accept any list, even null. A null list makes its
     * getter throw at isEmpty, while its key-map method returns an empty map.
     */
    private ArrayList<BSItem> bsItems = new ArrayList<>();
    private ArrayList<BPItem> bpItems = new ArrayList<>();
    private ArrayList<BMIItem> bmiItems = new ArrayList<>();

    public TargetInfo() {

    }

    /**
     * Missing keys leave fields null; getString turns a non-string value, such as a number, into
     * text.
     */
    public TargetInfo(JSONObject data) throws JSONException {
        this();
        if (data.has("no")) {
            this.no = data.getString("no");
        }
        if (data.has("name")) {
            this.name = data.getString("name");
        }
        if (data.has("birthday")) {
            this.birthday = data.getString("birthday");
        }
        if (data.has("sex")) {
            this.sex = data.getString("sex");
        }
    }


    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return this.sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * The sort is in place and compares keys as text, so newest-first order holds only when date
     * and time strings are fixed-width and zero-padded.
     */
    public ArrayList<BSItem> getBsItems() {
        if(!this.bsItems.isEmpty()) {
            Collections.sort(bsItems, new Comparator<BSItem>() {
                @Override
                public int compare(BSItem lhs, BSItem rhs) {
                    //因為是要新->舊,所以 rhs, lhs 相反過來
                    return rhs.toUniqueKey().compareTo(lhs.toUniqueKey());
                }
            });
        }
        return bsItems;
    }

    public void setBsItems(ArrayList<BSItem> bsItems) {
        this.bsItems = bsItems;
    }

    /**
     * Maps each unique key to its current index; with duplicate keys the last index wins. The
     * indexes refer to the order at build time, and a later getBsItems call may re-sort the list
     * and shift them.
     */
    public HashMap<String, Integer> getBsItemUniqueKeyMap() {
        HashMap<String, Integer> ans = new HashMap<>();
        if (this.bsItems == null) return ans;
        for (int i=0; i<this.bsItems.size(); ++i) {
            ans.put(this.bsItems.get(i).toUniqueKey(), i);
        }
        return ans;
    }

    public ArrayList<BPItem> getBpItems() {
        if(!this.bpItems.isEmpty()) {
            Collections.sort(bpItems, new Comparator<BPItem>() {
                @Override
                public int compare(BPItem lhs, BPItem rhs) {
                    return rhs.toUniqueKey().compareTo(lhs.toUniqueKey());
                }
            });
        }
        return bpItems;
    }

    public void setBpItems(ArrayList<BPItem> bpItems) {
        this.bpItems = bpItems;
    }

    /**
     * Same mapping as for BS items: indexes follow the current order, and duplicate keys keep the
     * last index.
     */
    public HashMap<String, Integer> getBpItemUniqueKeyMap() {
        HashMap<String, Integer> ans = new HashMap<>();
        if (this.bpItems == null) return ans;
        for (int i=0; i<this.bpItems.size(); ++i) {
            ans.put(this.bpItems.get(i).toUniqueKey(), i);
        }
        return ans;
    }

    /**
     * BMI keys are the date alone, so items on the same day compare equal, and Collections.sort,
     * being stable, keeps their relative order.
     */
    public ArrayList<BMIItem> getBmiItems() {
        if(!this.bmiItems.isEmpty()) {
            Collections.sort(bmiItems, new Comparator<BMIItem>() {
                @Override
                public int compare(BMIItem lhs, BMIItem rhs) {
                    return rhs.toUniqueKey().compareTo(lhs.toUniqueKey());
                }
            });
        }
        return bmiItems;
    }

    public void setBmiItems(ArrayList<BMIItem> bmiItems) {
        this.bmiItems = bmiItems;
    }

    /**
     * BMI keys are dates only, so items sharing a day collapse to one entry holding the last
     * index.
     */
    public HashMap<String, Integer> getBmiItemUniqueKeyMap() {
        HashMap<String, Integer> ans = new HashMap<>();
        if (this.bmiItems == null) return ans;
        for (int i=0; i<this.bmiItems.size(); ++i) {
            ans.put(this.bmiItems.get(i).toUniqueKey(), i);
        }
        return ans;
    }

}
