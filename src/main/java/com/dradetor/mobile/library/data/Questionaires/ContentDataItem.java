/*
 * Describes one questionnaire entry and keeps the answer given to it. A single choice lives in
 * value, a text or date answer in value_Text, and multiple choices in a sorted set built on first
 * use and read back as an array. checkFollowForShow() decides visibility from another entry looked
 * up by followFromDB in a map the caller supplies.
 */
package com.dradetor.mobile.library.data.Questionaires;

import java.util.Collection;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * One entry of a questionnaire file. type: 0/1 caption, 2 image, 3 score, 4 question; action of a
 * question: 1 text, 2 date, 3 number, 4 single choice, 5 multiple choice. value is the chosen
 * option's index (-1 = unanswered), values the chosen ones of a multiple choice. A question with
 * followFromDB is shown only while the question of that key is answered with one of followValues.
 */
public class ContentDataItem {
    private int type;
    private int action;
    private String memo;
    private String fromDB;
    /**
     * Starts at -1, so an untouched entry reads as unanswered.
     */
    private int value = -1;
    private String value_Text;
    private int[] values;
    private Option[] options;
    private int[] sum;
    private Answer[] answers;
    private String followFromDB;
    private int[] followValues;
    /**
     * transient keeps the set out of serialization; it is also separate from values, so
     * setValues() and the set methods never update each other.
     */
    private transient TreeSet<Integer> valuesMap;

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public String getMemo() {
        return memo;
    }

    public String getFromDB() {
        return fromDB;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getValue_Text() {
        return value_Text;
    }

    public void setValue_Text(String value_Text) {
        this.value_Text = value_Text;
    }

    public int[] getValues() {
        return values;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    /**
     * Adds one index to the set; adding one already present changes nothing.
     */
    public void setValuesMap(int value) {
        getAllValues().add(value);
    }

    public void delValues(int value) {
        // getAllValues() is a Collection, whose only remove takes an Object, so the int is boxed
        // and the matching element is removed, not the element at that position.
        getAllValues().remove(value);
    }

    public boolean checkValues(int value) {
        return getAllValues().contains(value);
    }

    public Collection<Integer> getAllValues() {
        // Built on first use, so after deserialization the set starts empty.
        if (valuesMap == null) valuesMap = new TreeSet<>();
        return valuesMap;
    }

    /**
     * The TreeSet yields ascending order, e.g. adds of 3, 1, 2 give [1, 2, 3].
     */
    public int[] getAllValuesArray() {
        int[] array = new int[getAllValues().size()];
        int i = 0;
        for (int v : getAllValues()) array[i++] = v;
        return array;
    }

    public int getValuesCount() {
        return getAllValues().size();
    }

    public Option[] getOptions() {
        return options;
    }

    public int[] getSum() {
        return sum;
    }

    public Answer[] getAnswers() {
        return answers;
    }

    public boolean checkFollowForShow(HashMap<String, ContentDataItem> allValues) {
        // An entry with no follow key is always shown.
        if (followFromDB == null) return true;
        ContentDataItem followed = allValues.get(followFromDB);
        // If the followed entry is not in the map, this one stays hidden.
        if (followed == null) return false;
        // Shown as soon as any listed value matches the followed entry's single choice or one of
        // its multiple choices, e.g. followValues [2, 3] with a single choice of 3 shows it.
        for (int v : followValues) {
            if (followed.getValue() == v || followed.checkValues(v)) return true;
        }
        return false;
    }
}
