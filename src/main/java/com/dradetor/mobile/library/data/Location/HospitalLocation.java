/*
 * Gives read-only access to a latitude, longitude and radius; no method here sets them, so each
 * stays 0 unless the field is written directly.
 */
package com.dradetor.mobile.library.data.Location;

/** A point with the radius, in metres, that counts as being there. */
public class HospitalLocation {
    private double latitude;
    private double longitude;
    private float distance;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDistance() {
        return distance;
    }
}
