/*
 * Holds a health-check plan's read-only texts and image arrays, plus two UI flags, extend and
 * selected, that a list toggles through the setters.
 */
package com.dradetor.mobile.library.data;

/** A health-check plan: its title, memo, PDF file name, and the images for its folded/unfolded and unselected/selected states. */
public class HealthCheckItem {
    private String title;
    private String memo;
    private String paf;
    /**
     * Both getters return these arrays themselves, so a caller's changes to an element show here
     * too.
     */
    private String[] images;
    private String[] select;
    /**
     * Both flags start false, i.e. folded and not selected.
     */
    private boolean extend;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public String getMemo() {
        return memo;
    }

    public String getPaf() {
        return paf;
    }

    public String[] getImages() {
        return images;
    }

    public String[] getSelect() {
        return select;
    }

    public boolean isExtend() {
        return extend;
    }

    public void setExtend(boolean extend) {
        this.extend = extend;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
