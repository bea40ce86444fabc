/*
 * One test item with its code, name, unit, reference range text and its list of past results
 * (CodeDetail). The identity fields and the list reference are final. Only the expand flag can
 * change after construction.
 */
package com.dradetor.mobile.library.data.Exams;

import java.util.ArrayList;

public class ExamsCode {
    private final String codeID;                       //檢驗項目代號
    private final String codeName;                     //檢驗項目名稱
    private final String codeUnit;                     //檢驗項目單位
    private final String reference;                    //檢驗項目參考數值
    private final ArrayList<CodeDetail> detailList;    //檢驗項目歷史檢驗紀錄
    /**
     * Defaults to true, so history rows show until setExtend(false) is called; CodeGroup and
     * LabExam default to collapsed.
     */
    private boolean extend = true;                     //檢驗項目是顯示歷史紀錄

    public ExamsCode(String codeID, String codeName, String codeUnit, String reference, ArrayList<CodeDetail> detailList){
        this.codeID = codeID;
        this.codeName = codeName;
        this.codeUnit = codeUnit;
        this.reference = reference;
        // The caller's list is stored by reference, so later changes made through getDetailList or
        // by the caller affect this object.
        this.detailList = detailList;
    }

    public String getCodeID() {return this.codeID;}

    public String getCodeName() {return this.codeName;}

    public String getCodeUnit() {return this.codeUnit;}

    public String getReference() {return this.reference;}

    public ArrayList<CodeDetail> getDetailList() {return this.detailList;}

    public boolean isExtend() {return extend;}

    public void setExtend(boolean extend) {this.extend = extend;}
}
