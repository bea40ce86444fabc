/*
 * Pairs one central HospitalLocation with a list of nearby locations. Both fields stay null until
 * their setters are called.
 */
package com.dradetor.mobile.library.data.Location;

import java.util.List;

public class Region {
    private HospitalLocation center;
    private List<HospitalLocation> around;

    public HospitalLocation getCenter() {
        return center;
    }

    public void setCenter(HospitalLocation center) {
        this.center = center;
    }

    public List<HospitalLocation> getAround() {
        return around;
    }

    public void setAround(List<HospitalLocation> around) {
        this.around = around;
    }

}
