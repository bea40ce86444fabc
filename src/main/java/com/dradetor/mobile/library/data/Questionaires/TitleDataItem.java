/*
 * Questionnaire title entry that formats its own display text as styled Android SpannableStrings.
 * toTitle builds a bold title over a smaller memo line. toMyRecordTitle builds the title over a
 * fill-in date taken from the FillOutDataItem list. The height fields and the message are plain
 * stored values for the list cell. title must be set before either formatter runs, because both
 * call title.length().
 */
package com.dradetor.mobile.library.data.Questionaires;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;

public class TitleDataItem
{
    private String title;
    private String memo;
    private String fileName;
    private String message; //tableviewcell 訊息
    private ArrayList<FillOutDataItem> list;
    private int cell_height;
    private int title_height;
    private int memo_height;

    /**
     * Example: title "AB", memo "xyz" gives "AB\nxyz" (length 6). Bold covers 0..2, and the
     * size-30 span covers 2..6, which is the newline plus the memo. With EXCLUSIVE_INCLUSIVE, text
     * appended at a span's end joins that span.
     */
    public SpannableString toTitle()
    {
        // Java string concatenation would turn a null memo into the text "null", so the next step
        // rebuilds the string from the title alone.
        SpannableString content = new SpannableString(title + "\n" + memo);
        if(memo == null){
            content = new SpannableString(this.title);
        }
        StyleSpan titleStyleSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan memoSizeSpan = new AbsoluteSizeSpan(30);

        content.setSpan(titleStyleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // With no memo, this span runs from title.length() to the same position and is
        // zero-length.
        content.setSpan(memoSizeSpan, title.length(), content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return content;
    }

    /**
     * index must be a valid position in list, or ArrayList.get throws IndexOutOfBoundsException.
     * The second line is "填寫日期:" followed by whatever toShowDate returns for that entry, and it is
     * sized at 40.
     */
    public SpannableString toMyRecordTitle(int index){
        FillOutDataItem item = list.get(index);
        String date = item.toShowDate();
        SpannableString content = new SpannableString(title + "\n填寫日期:"+ date);
        StyleSpan titleStyleSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan memoSizeSpan = new AbsoluteSizeSpan(40);

        content.setSpan(titleStyleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        content.setSpan(memoSizeSpan, title.length(), content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        content.setSpan(titleStyleSpan, title.length(), content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getCell_height() {
        return cell_height;
    }

    public void setCell_height(int cell_height) {
        this.cell_height = cell_height;
    }

    public int getTitle_height() {
        return title_height;
    }

    public void setTitle_height(int title_height) {
        this.title_height = title_height;
    }

    public int getMemo_height() {
        return memo_height;
    }

    public void setMemo_height(int memo_height) {
        this.memo_height = memo_height;
    }

    public ArrayList<FillOutDataItem> getList() {
        return list;
    }

    public void setList(ArrayList<FillOutDataItem> list) {
        this.list = list;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
