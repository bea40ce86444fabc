/*
 * Holds a service result as a success flag and message, both strings, plus a list of
 * string-to-string maps, one per record; it has no setters, and each field stays null if never
 * assigned.
 */
package com.dradetor.mobile.library.data;

import java.util.HashMap;
import java.util.List;

public class TcmgReturnItem {
    String isSuccess;
    String message;
    List<HashMap<String,String>> resultList;

    public String getIsSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public List<HashMap<String,String>> getResultList() {
        return resultList;
    }
}
