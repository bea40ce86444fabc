/*
 * Pairs an OPDProgressItem with an int type so both can be passed around as one item.
 */
package com.dradetor.mobile.library.data;

public class RegisterShowItem {
    private OPDProgressItem opdProgressItem;
    private int type;

    public RegisterShowItem(OPDProgressItem opdProgressItem,int type){
        this.opdProgressItem = opdProgressItem;
        this.type = type;
    }
    /**
     * Leaves the item null and the type 0 until the setters run.
     */
    public RegisterShowItem(){}

    public OPDProgressItem getOpdProgressItem() {
        return opdProgressItem;
    }

    public int getType() {
        return type;
    }

    public void setOpdProgressItem(OPDProgressItem opdProgressItem) {
        this.opdProgressItem = opdProgressItem;
    }

    public void setType(int type) {
        this.type = type;
    }
}
