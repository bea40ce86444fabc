/*
 * Top level of the exam tree: one lab order with its group code, name and sheet barcode, plus the
 * CodeGroup categories beneath it. The identity fields are final. The expand flag and height are
 * mutable view state, read and written through getters and setters.
 */
package com.dradetor.mobile.library.data.Exams;

import java.util.ArrayList;

public class LabExam {
    private final String labGroup;                           //檢驗申請單代號
    private final String labGroupName;                       //檢驗申請單名稱
    private final String labSheet;                           //檢驗申請單條碼
    private final ArrayList<CodeGroup> codeGroupList;        //父檢驗項目清單
    private boolean extend;                                  //該申請單是否展開
    private float height = 0;                                //用於收回TableView的Cell使用

    public LabExam(String labGroup, String labGroupName, String labSheet, ArrayList<CodeGroup> codeGroupList){
        // Every new order starts collapsed, whatever the caller's data holds.
        this.extend = false;
        this.labGroup = labGroup;
        this.labGroupName = labGroupName;
        this.labSheet = labSheet;
        // Stored by reference, not copied; changes through getCodeGroupList are shared with the
        // caller.
        this.codeGroupList = codeGroupList;
    }

    public String getLabGroup() {return this.labGroup;}

    public String getLabGroupName() {return this.labGroupName;}

    public String getLabSheet() {return this.labSheet;}

    public ArrayList<CodeGroup> getCodeGroupList() {return this.codeGroupList;}

    public boolean isExtend() {return extend;}

    public void setExtend(boolean extend) {this.extend = extend;}

    public float getHeight() {return height;}

    public void setHeight(float height) {this.height = height;}
}
