/*
 * Parses one comma-separated advert line into fixed fields once, in the constructor; the getters
 * only return them.
 */
package com.dradetor.mobile.library.adhelper.data;

/**
 * One line of an advert list, comma-separated:
 * fileName,showPercent,indexOrder,firstShowSeconds,clickType(0 web, 1 phone),toDo.
 */
public class ADItem {
    private final String fileName;
    private final int showPercent;
    private final int indexOrder;
    private final int firstShow;
    private final int clickType;
    private final String toDo;

    public ADItem(String line, String tag) {
        String[] fields = line.trim().split(",", 6);
        fileName = fields[0];
        // A non-numeric field throws NumberFormatException and fewer than six fields throw
        // ArrayIndexOutOfBoundsException, so a bad line makes the constructor fail.
        showPercent = Integer.parseInt(fields[1]);
        indexOrder = Integer.parseInt(fields[2]);
        firstShow = Integer.parseInt(fields[3]);
        clickType = Integer.parseInt(fields[4]);
        toDo = fields[5];
    }

    public String getFileName() {
        return fileName;
    }

    public int getShowPercent() {
        return showPercent;
    }

    public int getIndexOrder() {
        return indexOrder;
    }

    public int getFirstShow() {
        return firstShow;
    }

    public int getClickType() {
        return clickType;
    }

    public String getToDo() {
        return toDo;
    }
}
