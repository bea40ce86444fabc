/*
 * Holds a year label, that year's month labels as text, and a list of checkable year-month
 * entries; only the last list has a setter, so the year and months keep whatever the object was
 * built with.
 */
package com.calvazo.mhbsdk.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The months of one year that hold data for a category.
 */
public final class MedicalDataHistory implements Serializable {

    private String oYear;

    private List<String> oMonth;

    private List<DataYearMonth> dataYearMonthList; // 畫面勾選用

    public final String getoYear() {
        return oYear;
    }

    public final List<String> getoMonth() {
        return oMonth;
    }

    public final List<DataYearMonth> getDataYearMonthList() {
        return dataYearMonthList;
    }

    /**
     * Stored as given, not copied, so later edits to the caller's list show through.
     */
    public final void setDataYearMonthList(List<DataYearMonth> dataYearMonthList) {
        this.dataYearMonthList = dataYearMonthList;
    }
}
