/*
 * Defines the six menu entries, each with a display label and a zero-based index taken from
 * declaration order.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.Base;

import java.util.ArrayList;
import java.util.List;

public enum MHBMenuType {
    Health("健康儀表板"),
    MHB("健康存摺"),
    Vital("生理量測紀錄"),
    Risk("疾病風險評估"),
    PHC("成人預防保健"),
    Generate("健保資料產製");
    private static int count = 0;
    private int index;
    private String name;


    MHBMenuType(String name) {
        this.setName(name);
    }
    private void setName(String name) {
        this.name = name;
        // The constants are built before the static initializer runs, so count starts from its
        // default of 0, giving Health 0 through Generate 5, and is then reset to 0.
        this.index = count++;
    }
    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    public static List<String> getNameList() {
        List<String> result = new ArrayList<>();
        for (MHBMenuType temp: MHBMenuType.values()) {
            result.add(temp.getName());
        }
        return result;
    }


}
