/*
 * Read-only patient lookup record holding ID number and type, isFirst, memo, name, chart number,
 * hospital mark, last view date and birthday, all as strings. Only hospmark and lastviewdate have
 * setters. The other getters return null unless those fields are assigned elsewhere.
 */
package com.dradetor.mobile.library.data;

public class PatQueryItem {

    private String idNumber;

    private String idType;

    private String isFirst;

    private String memo;

    private String name;

    private String patNumber;//病歷號

    private String hospmark;
    private String lastviewdate;//字串

    private String birthday;//生日

    public String getIdNumber() {
        return this.idNumber;
    }

    public String getIdType() {
        return this.idType;
    }

    public String getIsFirst() {
        return this.isFirst;
    }

    public String getMemo() {
        return this.memo;
    }

    public String getName() {
        return this.name;
    }

    public String getPatNumber() {
        return this.patNumber;
    }

    public String getHospmark() {
        return hospmark;
    }

    public void setHospmark(String hospmark) {
        this.hospmark = hospmark;
    }

    public String getLastviewdate() {
        return lastviewdate;
    }

    public void setLastviewdate(String lastviewdate) {
        this.lastviewdate = lastviewdate;
    }


    public String getBirthday() {
        return this.birthday;
    }
}
