/*
 * Read-only response model with the sAllCtgy flag and a list of ResponseItem entries. Each entry
 * exposes its category code, all-data flag and sDataYM list through getters, and CategoryHelper's
 * constructor reads them to build its copies.
 */
package com.calvazo.mhbsdk.domain;

import java.util.List;

/**
 * 回傳資料類別明細
 */
public final class CategoryResponse {

    private String sAllCtgy; // 是否所有類別資料，Y 表示全部

    private List<ResponseItem> sub;

    final class ResponseItem {

        private String sCtgy; // 類別代號

        private String sAllData; // 是否類別底下所有品項

        private List<String> sDataYM;

        public final String getSCtgy() {
            return sCtgy;
        }

        public final String getSAllData() {
            return sAllData;
        }

        public final List<String> getSDataYM() {
            return sDataYM;
        }
    }

    public final String getSAllCtgy() {
        return sAllCtgy;
    }

    public final List<ResponseItem> getSub() {
        return sub;
    }
}
