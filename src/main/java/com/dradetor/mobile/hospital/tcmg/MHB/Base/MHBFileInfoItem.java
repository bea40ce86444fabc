/*
 * Record for one saved archive: its name is the save time in epoch seconds, alongside the derived
 * unzip key and an optional identifier, and getDisplayName formats these for lists.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.Base;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class MHBFileInfoItem implements Comparable<MHBFileInfoItem>{
    private String name;//unix
    private String unzipKey;
    private String idString;

    public MHBFileInfoItem(){

    }
    public MHBFileInfoItem(String unzipKey){
        this.name = generateName();
        this.unzipKey = unzipKey;
    }

    private String generateName(){
        return Long.valueOf(System.currentTimeMillis()/1000L).toString();
    }
    public String getDisplayName(){

        Calendar cal = Calendar.getInstance(Locale.TAIWAN);
        // The name holds seconds, so it is multiplied by 1000 for the calendar; a non-numeric name
        // makes parseLong throw.
        cal.setTimeInMillis(Long.parseLong(name)*1000);
        String date = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", cal).toString();
        if(idString!=null){
            return String.format("%s\n%s",idString,date);
        }
        else{
            return String.format("未有資訊\n%s",date);
        }
    }

    public String getName() {
        return name;
    }


    public String getUnzipKey() {
        return unzipKey;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    @Override
    public int compareTo(MHBFileInfoItem other) {
        // Compares names as strings, which follows save time only while both names have the same
        // number of digits.
        return name.compareTo(other.getName());
    }
}
