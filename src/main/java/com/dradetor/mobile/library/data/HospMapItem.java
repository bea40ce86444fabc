/*
 * Holds a map position with the title and address for its marker; all three are set once in the
 * constructor and never change.
 */
package com.dradetor.mobile.library.data;

import com.google.android.gms.maps.model.LatLng;

/** A campus's place on the map, with the name and address its marker shows. */
public class HospMapItem {
    private final LatLng latLng;
    private final String title;
    private final String address;

    public HospMapItem(LatLng latLng, String title, String address) {
        this.latLng = latLng;
        this.title = title;
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }
}
