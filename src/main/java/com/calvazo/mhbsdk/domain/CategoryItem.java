/*
 * Plain per-category record with setters only: a category code, an all-items flag and the sDataYM
 * string list, which is stored as the given reference.
 */
package com.calvazo.mhbsdk.domain;

import java.util.List;

public final class CategoryItem {

    private String sCtgy; // 類別代號

    private String sAllData; // 是否類別底下所有品項

    private List<String> sDataYM;

    public final void setSCtgy(String sCtgy) {
        this.sCtgy = sCtgy;
    }

    public final void setSAllData(String sAllData) {
        this.sAllData = sAllData;
    }

    public final void setSDataYM(List<String> sDataYM) {
        this.sDataYM = sDataYM;
    }
}
