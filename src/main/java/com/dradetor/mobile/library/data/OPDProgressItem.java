/*
 * Holds branch, department, number, name, picture and title text for one entry, plus a two-level
 * list of StaturItem2 details. Only pictureID and title have setters. The other fields are never
 * assigned in this class and read as null unless set elsewhere.
 */
package com.dradetor.mobile.library.data;

import com.dradetor.mobile.library.data.checkIn.StaturItem2;

import java.util.ArrayList;

public class OPDProgressItem {
    private String bName;
    private String cbranch_ID;
    private String depName;
    private String introPIC;
    private String number;
    private String uName;
    private String pictureID;
    private String title;
    private ArrayList<ArrayList<StaturItem2>> detailList;

    public String getbName() {
        return this.bName;
    }

    public String getCbranch_ID() {
        return this.cbranch_ID;
    }


    public String getDepName() {
        return this.depName;
    }

    public String getIntroPIC() {
        return this.introPIC;
    }

    public String getNumber() {
        return this.number;
    }

    public String getuName() {
        return this.uName;
    }

    public String getPictureID() {
        return pictureID;
    }

    public String getTitle() {
        return title;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

	/**
	 * Returns the stored nested list itself, or null if it was never assigned, so callers must
	 * check for null, and any change they make alters this item.
	 */
	public ArrayList<ArrayList<StaturItem2>> getDetailList() {
		return this.detailList;
	}
	
}
