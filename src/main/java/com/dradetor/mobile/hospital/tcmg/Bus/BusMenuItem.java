/*
 * Mutable caption and line key for one bus menu row, each null until its setter is called; nothing
 * here checks the line value.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

/** A row of the bus menu: its caption and the line it opens ("BusStopInfo" for all stops). */
public class BusMenuItem {
    private String title;
    private String lineNumber;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }
}
