/*
 * Immutable record of one past result for a lab test item: the report date, hospital branch,
 * measured value, result text and a flag saying whether the result was normal. Every field is set
 * once in the constructor and only read through getters.
 */
package com.dradetor.mobile.library.data.Exams;

public class CodeDetail {
    private final String reportDate;  //日期
    private final String hosName;     //院區
    private final String exameValue;  //檢驗數值
    private final String result;      //檢驗結果
    /**
     * The normal/abnormal judgement is passed in ready-made; nothing in this class compares the
     * value against a reference range.
     */
    private final boolean isNormal;   //是否正常

    public CodeDetail(String reportDate, String hosName, String exameValue, String result, boolean isNormal){
        this.reportDate = reportDate;
        this.hosName = hosName;
        this.exameValue = exameValue;
        this.result = result;
        this.isNormal = isNormal;
    }

    public String getReportDate() {return this.reportDate;}

    public String getHosName() {return this.hosName;}

    public String getExameValue() {return this.exameValue;}

    public String getResult() {return this.result;}

    public boolean isNormal() {return this.isNormal;}
}
