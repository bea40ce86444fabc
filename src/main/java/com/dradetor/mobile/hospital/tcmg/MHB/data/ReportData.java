/*
 * Holds one lab result's date, name, value and reference range in public fields and renders it as
 * HTML in two shapes: a div block for the report page and a table row with a unit for the table
 * page.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.data;

import android.text.TextUtils;

import java.util.Locale;

/**
 * One lab result (r7) of a health-bank file.
 */
public class ReportData {
    public String date;
    public String name;
    public String value;
    public String reference;

    /**
     * One result as a block for mhb/mhb_report.html.
     */
    public String toHtmlString() {
        // Each field is HTML-escaped, and a null field prints as the text null through
        // String.valueOf.
        return String.format(Locale.TAIWAN,
                "<div class=\"item\"><div class=\"date\">%s</div><div class=\"name\">%s</div><div>檢驗結果：%s</div><div>參考值：%s</div></div>",
                TextUtils.htmlEncode(String.valueOf(date)),
                TextUtils.htmlEncode(String.valueOf(name)),
                TextUtils.htmlEncode(String.valueOf(value)),
                TextUtils.htmlEncode(String.valueOf(reference)));
    }

    /**
     * One table row for mhb/mhb_table.html. The fields go in as they are: TableList encodes them
     * before calling this.
     */
    public String toTableHtmlString(String unit) {
        // A null field or unit prints as the text null through %s.
        return String.format(Locale.TAIWAN,
                "<tr><td>%s</td><td>%s %s</td><td>%s</td></tr>",
                date, value, unit, reference);
    }
}
