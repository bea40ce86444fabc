/*
 * Holds a type ID and its name.
 */
package com.dradetor.mobile.library.data;

public class CDCptType {
    private String cdcPtID;
    private String cdcPtName;

    public String getCdcPtID() {
        return cdcPtID;
    }

    public void setCdcPtID(String cdcPtID) {
        this.cdcPtID = cdcPtID;
    }

    /**
     * Returns the ID and name joined by a space, e.g. "A1" and "Name" give "A1 Name"; an unset
     * name shows as "null".
     */
    public String getCdcPtName() {
        return cdcPtID + " " + cdcPtName;
    }

    public void setCdcPtName(String cdcPtName) {
        this.cdcPtName = cdcPtName;
    }
}
