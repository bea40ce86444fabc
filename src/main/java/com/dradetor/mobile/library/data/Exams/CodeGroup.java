/*
 * One parent test category inside a lab order, holding an id, a display name and its child test
 * items. Identity fields are final. The expand flag and stored height are mutable view state that
 * a list screen can change after the object is built.
 */
package com.dradetor.mobile.library.data.Exams;

import java.util.ArrayList;

public class CodeGroup {
    private final String codeGroup;                                 //檢驗大項ID
    private final String codeGroupName;                             //檢驗大項名稱
    private final ArrayList<ExamsCode> codeList;                    //子檢驗項目清單
    /**
     * Starts collapsed; ExamsCode starts expanded instead.
     */
    private boolean extend = false;                                 //該群組清單是否有展開
    /**
     * Stays 0 until setHeight is called, so a reader should treat 0 as "no height recorded yet".
     */
    private float height = 0;                                       //用於收回TableView的Cell使用

    public CodeGroup(String codeGroup, String codeGroupName, ArrayList<ExamsCode> codeList){
        this.codeGroup = codeGroup;
        this.codeGroupName = codeGroupName;
        this.codeList = codeList;
    }

    public String getCodeGroup() {return this.codeGroup;}

    public String getCodeGroupName() {return this.codeGroupName;}

    public ArrayList<ExamsCode> getCodeList() {return this.codeList;}

    public boolean isExtend() {return extend;}

    public void setExtend(boolean extend) {this.extend = extend;}

    public float getHeight() {return height;}

    public void setHeight(float height) {this.height = height;}
}
