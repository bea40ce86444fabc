package com.calvazo.mhbsdk;

import com.selvarel.core.IndexMath;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.security.PasswordMasker;

import java.util.AbstractMap;

final class MHB$2 implements ApiRequest.ResultListener {
    
    private static int flowCounter;

    private static int flowState = 1;
    
    private static char[] charTable = {};
    
    private static char tableWidth = 2;
    
    private MHB mhb;
    
    private String requestValue;
    
    private int requestType;

    MHB$2(MHB mhb, int requestType, String requestValue) {
        this.mhb = mhb;
        this.requestType = requestType;
        this.requestValue = requestValue;
    }

    @Override
    public final void onSuccess(String response) {
        boolean evenStep;
        int unused = 2 % 2;
        int step = flowCounter + 1;
        flowState = step % 128;
        if (step % 2 == 0) {
            evenStep = true;
        } else {
            evenStep = false;
        }
        try {
            AbstractMap map;
            boolean matched;
            if (evenStep) {
                map = PasswordMasker.MaskedSequence.parseJsonToMap(response);
                matched = ((String) map.get("")).equals(decode(5, "", (byte) 102).intern());
            } else {
                map = PasswordMasker.MaskedSequence.parseJsonToMap(response);
                matched = ((String) map.get("")).equals(decode(4, "", (byte) 89).intern());
            }
            if (matched) {
                int matchedStep = flowState + 87;
                flowCounter = matchedStep % 128;
                int matchedParity = matchedStep % 2;
                MHB.records = PasswordMasker.MaskedSequence.parseJsonArray((String) map.get("sub"));
            } else {
                MHB.sessionKey = (String) map.get("");
                int otherStep = flowCounter + 101;
                flowState = otherStep % 128;
                if (otherStep % 2 == 0) {
                    int quotient = 5 / 3;
                }
            }
        } catch (Exception e) {
            MHB.sessionKey = "";
        }
        MHB.continueRequest(this.mhb, this.requestType, this.requestValue);
    }

    @Override
    public final void onError() {
        int unused = 2 % 2;
        int step = flowCounter + 33;
        flowState = step % 128;
        if (step % 2 == 0) {
            MHB.sessionKey = "";
            MHB.continueRequest(this.mhb, this.requestType, this.requestValue);
            throw null;
        }
        MHB.sessionKey = "";
        MHB.continueRequest(this.mhb, this.requestType, this.requestValue);
        int nextStep = flowCounter + 97;
        flowState = nextStep % 128;
        if (nextStep % 2 == 0) {
            int quotient = 82 / 0;
        }
    }

    // Decodes an obfuscated string constant by character pairs over the lookup table.
    private static String decode(int length, String encoded, byte shift) {
        int unused = 2 % 2;
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] table = charTable;
        char width = tableWidth;
        char[] result = new char[length];
        if (length % 2 != 0) {
            int oddStep = flowState + 5;
            flowCounter = oddStep % 128;
            if (oddStep % 2 != 0) {
                length += 103;
                result[length] = (char) (source[length] + shift);
            } else {
                length--;
                result[length] = (char) (source[length] - shift);
            }
        }
        if (length > 1) {
            int pairStep = flowCounter + 5;
            flowState = pairStep % 128;
            int pairParity = pairStep % 2;
            int index = 0;
            while (index < length) {
                int loopStep = flowCounter + 3;
                flowState = loopStep % 128;
                int loopParity = loopStep % 2;
                char first = source[index];
                int nextIndex = index + 1;
                char second = source[nextIndex];
                if (first == second) {
                    result[index] = (char) (first - shift);
                    result[nextIndex] = (char) (second - shift);
                } else {
                    int firstRow = IndexMath.divide(first, width);
                    int firstColumn = IndexMath.remainder(first, width);
                    int secondRow = IndexMath.divide(second, width);
                    int secondColumn = IndexMath.remainder(second, width);
                    if (firstColumn == secondColumn) {
                        int firstPrevRow = IndexMath.previousIndex(firstRow, width);
                        int secondPrevRow = IndexMath.previousIndex(secondRow, width);
                        int firstTarget = IndexMath.linearIndex(firstPrevRow, firstColumn, width);
                        int secondTarget = IndexMath.linearIndex(secondPrevRow, secondColumn, width);
                        result[index] = table[firstTarget];
                        result[nextIndex] = table[secondTarget];
                    } else if (firstRow == secondRow) {
                        int firstPrevColumn = IndexMath.previousIndex(firstColumn, width);
                        int secondPrevColumn = IndexMath.previousIndex(secondColumn, width);
                        int firstTarget = IndexMath.linearIndex(firstRow, firstPrevColumn, width);
                        int secondTarget = IndexMath.linearIndex(secondRow, secondPrevColumn, width);
                        result[index] = table[firstTarget];
                        result[nextIndex] = table[secondTarget];
                    } else {
                        int firstTarget = IndexMath.linearIndex(firstRow, secondColumn, width);
                        int secondTarget = IndexMath.linearIndex(secondRow, firstColumn, width);
                        result[index] = table[firstTarget];
                        result[nextIndex] = table[secondTarget];
                    }
                }
                index += 2;
            }
        }
        return new String(result);
    }
}
