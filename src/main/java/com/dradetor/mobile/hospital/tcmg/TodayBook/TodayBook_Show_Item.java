/*
 * Describes one row of the today-bookings list: its cell type, plus indexes that tie the row to a
 * booking (groupIndex) and, for status rows, to which block of eight statuses it shows
 * (itemIndex). Constructors leave any index they do not take at 0.
 */
package com.dradetor.mobile.hospital.tcmg.TodayBook;

public class TodayBook_Show_Item {
    private TodayBookCellType type;
    /**
     * The list screen passes groupIndex as the booking's position in the helper's list and
     * itemIndex as the 0-based eight-status row.
     */
    private int groupIndex,itemIndex,detailIndex;

    /**
     * Row kinds the adapter switches on; MEMO and any other type share the adapter's final branch.
     */
    public enum TodayBookCellType {BOOK, STATUS, STATUSMEMO,  DATA, CHECKIN, MEMO}

    public TodayBook_Show_Item() {
        this.type = TodayBookCellType.BOOK;
        this.groupIndex = 0;
        this.itemIndex = 0;
        this.detailIndex = 0;
    }

    public TodayBook_Show_Item(TodayBookCellType type) {
        this.type = type;
        this.groupIndex = 0;
        this.itemIndex = 0;
        this.detailIndex = 0;
    }

    public TodayBook_Show_Item(TodayBookCellType type, int groupIndex) {
        this.type = type;
        this.groupIndex = groupIndex;
        this.itemIndex = 0;
        this.detailIndex = 0;
    }

    public TodayBook_Show_Item(TodayBookCellType type, int groupIndex, int itemIndex) {
        this.type = type;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.detailIndex = 0;
    }

    public TodayBook_Show_Item(TodayBookCellType type, int groupIndex, int itemIndex, int detailIndex) {
        this.type = type;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.detailIndex = detailIndex;
    }

    public TodayBookCellType getType() {
        return type;
    }

    public void setType(TodayBookCellType type) {
        this.type = type;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public int getDetailIndex() {
        return detailIndex;
    }

    public void setDetailIndex(int detailIndex) {
        this.detailIndex = detailIndex;
    }
}
