/*
 * Holds one year-month label and its checked state; Serializable, so it is written along with any
 * MedicalDataHistory whose list holds it.
 */
package com.calvazo.mhbsdk.domain;

import java.io.Serializable;

/**
 * One year-month the user can check.
 */
public final class DataYearMonth implements Serializable {

    private String yearMonth;

    /**
     * Defaults to false, so a new entry starts unchecked.
     */
    private boolean check;

    public final String getYearMonth() {
        return yearMonth;
    }

    public final void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    public final boolean getCheck() {
        return check;
    }

    public final void setCheck(boolean check) {
        this.check = check;
    }
}
