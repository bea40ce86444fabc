package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvarel.core.IndexMath;

import java.io.Serializable;

final class DataProductionActivity$10 implements View.OnClickListener {
    // Counters woven into the control flow; their parity selects which branch runs.
    private static int branchState;
    private static int branchSeed = 1;
    private static char[] decodeAlphabet = {};
    private static char decodeKey = '\u0005';
    private DataProductionActivity activity;

    DataProductionActivity$10(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onClick(View view) {
        int step = branchState + 125;
        branchSeed = step % 128;
        if (DataProductionActivity.access$25900(this.activity) != null && DataProductionActivity.access$25900(this.activity).getInfoList() != null) {
            if (DataProductionActivity.access$47600(DataProductionActivity.access$25900(this.activity).getInfoList())) {
                DataProductionActivity dataProductionActivity = this.activity;
                DataProductionActivity.access$49100(dataProductionActivity, dataProductionActivity.getString(R.string.nhisdk_data_production_not_select_data), this.activity.getString(R.string.nhisdk_data_production_re_choice));
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(decodeString(26, (byte) 106, "").intern(), DataProductionActivity.access$25900(this.activity).isAllSelected());
            bundle.putSerializable(decodeString(22, (byte) 102, "").intern(), (Serializable) DataProductionActivity.access$25900(this.activity).getInfoList());
            Activity currentActivity = DataProductionActivity.access$20400(this.activity);
            int requestCode = DataProductionActivity.access$23500();
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(currentActivity, MedicalDataDetailActivity.class);
            currentActivity.startActivityForResult(intent, requestCode);
        }
        int next = branchState + 3;
        branchSeed = next % 128;
        if (next % 2 == 0) {
            ((DataProductionActivity$10) null).super$hashCode();
            throw null;
        }
    }

    // Decodes an obfuscated string constant, two characters at a time.
    private static String decodeString(int length, byte offset, String s) {
        Object source = s;
        int step = branchState + 41;
        branchSeed = step % 128;
        int index = 0;
        if (step % 2 == 0) {
            // Always throws.
            int trap = 36 / 0;
            if (s != null) {
                source = s.toCharArray();
            }
        } else if (s != null) {
            source = s.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] alphabet = decodeAlphabet;
        char key = decodeKey;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - offset);
            int next = branchState + 19;
            branchSeed = next % 128;
        }
        if (length > 1) {
            for (; index < length; index += 2) {
                int current = branchState;
                int next = current + 1;
                branchSeed = next % 128;
                char first = chars[index];
                int pairIndex = index + 1;
                char second = chars[pairIndex];
                if (first == second) {
                    int bump = current + 79;
                    branchSeed = bump % 128;
                    result[index] = (char) (first - offset);
                    result[pairIndex] = (char) (second - offset);
                    current += 47;
                    branchSeed = current % 128;
                } else {
                    int firstRow = IndexMath.row(first, key);
                    int firstColumn = IndexMath.column(first, key);
                    int secondRow = IndexMath.row(second, key);
                    int secondColumn = IndexMath.column(second, key);
                    if (firstColumn == secondColumn) {
                        int bump = branchSeed + 49;
                        branchState = bump % 128;
                        int shiftedFirst = IndexMath.shift(firstRow, key);
                        int shiftedSecond = IndexMath.shift(secondRow, key);
                        int firstCell = IndexMath.cellIndex(shiftedFirst, firstColumn, key);
                        int secondCell = IndexMath.cellIndex(shiftedSecond, secondColumn, key);
                        result[index] = alphabet[firstCell];
                        result[pairIndex] = alphabet[secondCell];
                    } else if (firstRow == secondRow) {
                        int bump = branchSeed + 37;
                        branchState = bump % 128;
                        int shiftedFirst = IndexMath.shift(firstColumn, key);
                        int shiftedSecond = IndexMath.shift(secondColumn, key);
                        int firstCell = IndexMath.cellIndex(firstRow, shiftedFirst, key);
                        int secondCell = IndexMath.cellIndex(secondRow, shiftedSecond, key);
                        result[index] = alphabet[firstCell];
                        result[pairIndex] = alphabet[secondCell];
                    } else {
                        int firstCell = IndexMath.cellIndex(firstRow, secondColumn, key);
                        int secondCell = IndexMath.cellIndex(secondRow, firstColumn, key);
                        result[index] = alphabet[firstCell];
                        result[pairIndex] = alphabet[secondCell];
                    }
                }
            }
        }
        return new String(result);
    }

    private int super$hashCode() {
        return super.hashCode();
    }
}
