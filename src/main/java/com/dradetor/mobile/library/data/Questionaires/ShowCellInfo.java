/*
 * Identifies one list row by section and index, both fixed at construction, plus a tag that can be
 * set later and starts at 0.
 */
package com.dradetor.mobile.library.data.Questionaires;

/** One row of the questionnaire list: its kind (section), the entry it shows and, for a choice, the option. */
public class ShowCellInfo {
    private final int section;
    private final int index;
    private final String memo;
    private int tag;

    public ShowCellInfo(int section, int index, String memo) {
        this.section = section;
        this.index = index;
        this.memo = memo;
    }

    public int getSection() {
        return section;
    }

    public int getIndex() {
        return index;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
