/*
 * Holds a category's code, name and year-by-year history as read from the server reply, plus an
 * all-selected flag that only the app sets; only that flag has a setter.
 */
package com.calvazo.mhbsdk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One medical data category of the "sub" list the server returns (read with Gson).
 */
public final class MedicalInfoData implements Serializable {

    private String oCtgy; // 類別代號

    private String oCtgyName; // 類別名稱

    private List<MedicalDataHistory> oDataHistory;

    /**
     * Starts false, and Gson leaves it false when the reply has no such key.
     */
    private boolean allSelect; // 是否全選

    public final String getoCtgy() {
        return oCtgy;
    }

    public final String getoCtgyName() {
        return oCtgyName;
    }

    public final List<MedicalDataHistory> getoDataHistory() {
        return oDataHistory;
    }

    public final boolean isAllSelect() {
        return allSelect;
    }

    public final void setAllSelect(boolean allSelect) {
        this.allSelect = allSelect;
    }
}
