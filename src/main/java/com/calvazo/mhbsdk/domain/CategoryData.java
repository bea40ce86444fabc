/*
 * Holds the all-categories flag and a list of CategoryItem entries; the flag can only be set here,
 * while the list can be read and replaced.
 */
package com.calvazo.mhbsdk.domain;

import java.util.List;

public final class CategoryData {

    private String sAllCtgy; // 是否所有類別資料，Y 表示全部

    private List<CategoryItem> sub;

    public final void setSAllCtgy(String sAllCtgy) {
        this.sAllCtgy = sAllCtgy;
    }

    public final List<CategoryItem> getSub() {
        return sub;
    }

    public final void setSub(List<CategoryItem> sub) {
        this.sub = sub;
    }
}
