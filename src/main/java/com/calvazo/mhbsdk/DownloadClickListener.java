/*
 * Handles the download button on the detail screen. After a session check, it turns the detail
 * activity's category list into a CategoryData selection, serializes it with the activity's Gson,
 * and starts DataChoiceActivity for a result under the activity's download request code. In
 * read-only mode the selection carries no sub-categories. Otherwise each category becomes a
 * CategoryItem with either a null month list (all selected) or the checked year-months gathered
 * from its history. The listener reads the activity only through MedicalDataDetailActivity's
 * static accessors, and the answer comes back in that activity's onActivityResult.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvazo.mhbsdk.domain.CategoryData;
import com.calvazo.mhbsdk.domain.CategoryItem;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>click download button.
 */
final class DownloadClickListener implements View.OnClickListener {

    /**
     * Amount that decryptText subtracts from, or shifts off, each offset character.
     */
    private static int charShift = 12;
    private static int tickCounter;
    private static int tickState = 1;

    /**
     * Detail activity whose list, flag, Gson and request code feed the request; set once in the
     * constructor.
     */
    private MedicalDataDetailActivity outer;

    DownloadClickListener(MedicalDataDetailActivity outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        // An invalid session stops here: the login-failed dialog shows the over-produce message
        // and no request is built.
        if (!MHB.isSessionValid()) {
            String msg = this.outer.getString(R.string.nhisdk_over_produce_number);
            MedicalDataDetailActivity.showLoginFailedDialog(this.outer, msg);
            return;
        }
        // A null or empty list builds no request, so the click starts nothing.
        if (MedicalDataDetailActivity.getMedicalDataList(this.outer) != null
                && MedicalDataDetailActivity.getMedicalDataList(this.outer).size() > 0) {
            // Both branches set the all-category field to an empty string; they differ only in
            // whether sub-categories are filled.
            CategoryData category = new CategoryData();
            // Read-only mode leaves sub null, so the serialized selection names no individual
            // categories.
            if (MedicalDataDetailActivity.isReadOnly(this.outer)) {
                category.setSAllCtgy("");
                category.setSub(null);
            } else {
                category.setSAllCtgy("");
                for (MedicalInfoData item : (List<MedicalInfoData>) MedicalDataDetailActivity.getMedicalDataList(this.outer)) {
                    CategoryItem subItem = new CategoryItem();
                    // Each sub-item is keyed by the category code of its data item.
                    subItem.setSCtgy(item.getoCtgy());
                    // An all-selected category gets a null month list; a partly selected one gets
                    // the checked months below.
                    if (item.isAllSelect()) {
                        subItem.setSAllData("");
                        subItem.setSDataYM(null);
                    } else {
                        subItem.setSAllData("");
                        // With null or empty history, sDataYM is left unset for this item.
                        if (item.getoDataHistory() != null && item.getoDataHistory().size() > 0) {
                            List<String> monthList = new ArrayList<>();
                            Iterator<MedicalDataHistory> it1 = item.getoDataHistory().iterator();
                            while (it1.hasNext()) {
                                int i = tickState + 21;
                                tickCounter = i % 128;
                                // Months from every history entry are flattened into one list in
                                // iteration order, keeping only checked ones: entries [A checked,
                                // B] and [C checked] give [A, C]; a history with none checked
                                // yields an empty list, not null.
                                for (DataYearMonth ym : it1.next().getDataYearMonthList()) {
                                    if (!ym.getCheck()) continue;
                                    monthList.add(ym.getYearMonth());
                                }
                            }
                            subItem.setSDataYM(monthList);
                        }
                    }
                    // The first item creates the list; later items append to the list getSub
                    // returns and store it back.
                    List<CategoryItem> itemList = category.getSub();
                    if (itemList != null && itemList.size() != 0) {
                        itemList.add(subItem);
                        category.setSub(itemList);
                        continue;
                    }
                    itemList = new ArrayList<>();
                    itemList.add(subItem);
                    category.setSub(itemList);
                }
            }
            Bundle bundle = new Bundle();
            // The JSON of the selection is stored under a key produced by decryptText and
            // interned.
            bundle.putString(DownloadClickListener.decryptText(113,
                                                               true,
                                                               5,
                                                               "",
                                                               26).intern(),
                             MedicalDataDetailActivity.getGson(this.outer).toJson(category));
            Activity activity = MedicalDataDetailActivity.getActivity(this.outer);
            int requestCode = MedicalDataDetailActivity.getDownloadRequestCode();
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(activity, DataChoiceActivity.class);
            // Started for a result so the outcome returns to the detail activity, which matches it
            // against the same request code.
            activity.startActivityForResult(intent, requestCode);
        }
        int i = tickState + 79;
        tickCounter = i % 128;
        if (i % 2 != 0) {
            int i1 = 35 / 0;
        }
    }

    /**
     * decryptText.
     * @param offset set offset
     * @param convert whether to reverse the result
     * @param moveCnt rotation count
     * @param s source chars
     * @param len length
     * @return return text
     */
    private static String decryptText(int offset,
                                      boolean convert,
                                      int moveCnt,
                                      String s,
                                      int len) {
        int i = tickCounter + 55;
        tickState = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        // A null s leaves chars null, so len must be zero then; otherwise len must not exceed the
        // length of s.
        char[] chars = s != null ? s.toCharArray() : null;
        char[] tmpArr = new char[len];
        int s2 = 0;
        // The parity of tickState + 125 picks the step. One branch shifts the offset char right by
        // charShift and advances 13 positions. The other subtracts charShift and advances one;
        // e.g. char 97 with offset 113 gives 210, minus 12 is 198.
        while (s2 < len) {
            int i1 = tickState + 125;
            tickCounter = i1 % 128;
            if (i1 % 2 != 0) {
                tmpArr[s2] = (char) ((tmpArr[s2] = (char) (chars[s2] + offset)) >>> charShift);
                s2 += 13;
                continue;
            }
            tmpArr[s2] = (char) ((tmpArr[s2] = (char) (chars[s2] + offset)) - charShift);
            s2++;
        }
        // Rotates left by moveCnt, which must not exceed len: with len 5 and moveCnt 2, ABCDE
        // becomes CDEAB.
        if (moveCnt > 0) {
            char[] tmp = new char[len];
            System.arraycopy(tmpArr, 0, tmp, 0, len);
            System.arraycopy(tmp, 0, tmpArr, len - moveCnt, moveCnt);
            System.arraycopy(tmp, moveCnt, tmpArr, 0, len - moveCnt);
        }
        // Reverses the array when convert is set: ABC becomes CBA.
        if (convert) {
            int s4 = tickState + 117;
            tickCounter = s4 % 128;
            char[] space = new char[len];
            int i2 = tickCounter + 49;
            tickState = i2 % 128;
            for (int k = 0; k < len; k++) {
                space[k] = tmpArr[len - k - 1];
            }
            int i3 = tickCounter + 9;
            tickState = i3 % 128;
            tmpArr = space;
        }
        return new String(tmpArr);
    }
}
