/*
 * Read-only hospital record with ID, name and address. No constructor or setter assigns the fields
 * here, so the getters return null unless the fields are set elsewhere.
 */
package com.dradetor.mobile.library.data;

public class HospitalItem {
    private String hospitalID;
    private String hospitalName;
    private String address;
    public String getAddress() {
        return address;
    }



    public String getHospitalID() {
        return hospitalID;
    }

    public String getHospitalName() {
        return hospitalName;
    }


}
