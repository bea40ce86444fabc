/*
 * Holds one row of the department menu: a type code chosen from the three constants, the division
 * or sub-division record that row displays, a text, and a drawable resource id for the row
 * background.
 */
package com.dradetor.mobile.hospital.tcmg.Menu;

import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.DivSystemInfoItem;

public class MainDeptMenuShowItem {
    /**
     * MainDeptMenu reads divItem only for type Div and reads subDivItem for any other type.
     */
    public static final int MainDeptMenuShowItemTypeHeader = 0;
    public static final int MainDeptMenuShowItemTypeDiv = 1;
    public static final int MainDeptMenuShowItemTypeSubDiv = 2;
    private int type;
    private String showText;
    private DivSystemInfoItem divItem;
    private DivListInfoItem subDivItem;

    /**
     * Set as the row's background resource in MainDeptMenu, so it must be a valid drawable id.
     */
    private int showImgRes;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public DivSystemInfoItem getDivItem() {
        return divItem;
    }

    public void setDivItem(DivSystemInfoItem divItem) {
        this.divItem = divItem;
    }

    public DivListInfoItem getSubDivItem() {
        return subDivItem;
    }

    public void setSubDivItem(DivListInfoItem subDivItem) {
        this.subDivItem = subDivItem;
    }

    public int getShowImgRes() {
        return showImgRes;
    }

    public void setShowImgRes(int showImgRes) {
        this.showImgRes = showImgRes;
    }
}
