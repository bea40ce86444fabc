/*
 * Pairs a ScheduleItem with a row type, so one list can mix headers and slots; type starts at 0.
 */
package com.dradetor.mobile.library.data;

/** A row of the clinic timetable: type 0 is a clinic period's header, 1 a doctor's slot. */
public class OnLineClinicHourListShowItem {
    private ScheduleItem item;
    private int type;

    public ScheduleItem getItem() {
        return item;
    }

    public void setItem(ScheduleItem item) {
        this.item = item;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
