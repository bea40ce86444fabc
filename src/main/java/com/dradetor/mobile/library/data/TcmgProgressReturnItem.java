/*
 * Holds a service result as a success flag and message, both strings, plus a list of
 * OPDProgressItem entries; it has no setters, and each field stays null if never assigned.
 */
package com.dradetor.mobile.library.data;

import java.util.ArrayList;

public class TcmgProgressReturnItem {
    String isSuccess;
    String message;
    ArrayList<OPDProgressItem> resultList;

    public String getIsSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<OPDProgressItem> getResultList() {
        return resultList;
    }
}
