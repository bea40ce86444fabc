/*
 * Groups a DivSystemInfoItem, a DivListInfoItem and two int values, expand and type, into one
 * item.
 */
package com.dradetor.mobile.library.data;

public class DivItem {

    /**
     * Fields are package-private, so classes in this package can read or change them without the
     * accessors. Unset ints default to 0 and the references to null.
     */
    DivSystemInfoItem divSystemInfoItem;
    DivListInfoItem divListInfoItem;
    int expand;
    int type;

    public DivSystemInfoItem getDivSystemInfoItem() {
        return divSystemInfoItem;
    }

    public void setDivSystemInfoItem(DivSystemInfoItem divSystemInfoItem) {
        this.divSystemInfoItem = divSystemInfoItem;
    }

    public DivListInfoItem getDivListInfoItem() {
        return divListInfoItem;
    }

    public void setDivListInfoItem(DivListInfoItem divListInfoItem) {
        this.divListInfoItem = divListInfoItem;
    }

    public int getExpand() {
        return expand;
    }

    public void setExpand(int expand) {
        this.expand = expand;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
