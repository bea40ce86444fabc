/*
 * Adds blood-pressure readings, systolic, diastolic and heart rate, each starting at 0, to a
 * measurement whose date and time fields come from MeasureBaseItem.
 */
package com.dradetor.mobile.library.data.ThreeHyper;

public class BPItem extends MeasureBaseItem {
    private int systolicPressure = 0;
    private int diastolicPressure = 0;
    private int heartbeat = 0;

    /**
     * Joins date and time with a hyphen, so two readings at the same date and time share one key;
     * a null field appears in the key as "null".
     */
    public String toUniqueKey() {
        //key值由日期、時間組成
        return String.format("%s-%s", this.date, this.time);
    }

    public int getSystolicPressure() {
        return this.systolicPressure;
    }

    public void setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public int getDiastolicPressure() {
        return this.diastolicPressure;
    }

    public void setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public int getHeartbeat() {
        return this.heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }
}
