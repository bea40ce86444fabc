/*
 * Holds a read-only min, max and verdict text; no method here checks a sum against the range, a
 * caller compares it with min and max itself.
 */
package com.dradetor.mobile.library.data.Questionaires;

/** The verdict a score row shows when its sum lies in min..max. */
public class Answer {
    private int min;
    private int max;
    private String command;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getCommand() {
        return command;
    }
}
