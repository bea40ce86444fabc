/*
 * Holds one choice's read-only index, caption and value, where value is the points it adds to a
 * score, apart from its index.
 */
package com.dradetor.mobile.library.data.Questionaires;

/** A choice of a question: its 1-based index, its caption and the score it adds. */
public class Option {
    private int index;
    private String caption;
    private int value;

    public int getIndex() {
        return index;
    }

    public String getCaption() {
        return caption;
    }

    public int getValue() {
        return value;
    }
}
