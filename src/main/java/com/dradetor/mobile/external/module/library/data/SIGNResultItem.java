/*
 * Holds three string values behind plain getters and setters, with no parsing or checks, so each
 * stays null until its setter runs.
 */
package com.dradetor.mobile.external.module.library.data;

public class SIGNResultItem {
    private String SAVE_LOG_FLAG;
    private String CODE_SHOW_NAME;
    private String ErrMsg;


    public String getSAVE_LOG_FLAG() {
        return SAVE_LOG_FLAG;
    }

    public void setSAVE_LOG_FLAG(String SAVE_LOG_FLAG) {
        this.SAVE_LOG_FLAG = SAVE_LOG_FLAG;
    }

    public String getCODE_SHOW_NAME() {
        return CODE_SHOW_NAME;
    }

    public void setCODE_SHOW_NAME(String CODE_SHOW_NAME) {
        this.CODE_SHOW_NAME = CODE_SHOW_NAME;
    }

    public String getErrMsg() {
        return ErrMsg;
    }

    /**
     * The parameter name differs in case from the field, so no this is needed.
     */
    public void setErrMsg(String errMsg) {
        ErrMsg = errMsg;
    }
}
