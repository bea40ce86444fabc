package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.security.PasswordMasker;
import com.calvazo.mhbsdk.security.SdkPreferences;

import java.io.FileInputStream;
import java.util.AbstractMap;

/*package */final class MHB$3 implements ApiRequest.ResultListener {
    
    private static int indexOffset = -1144732292;
    
    private static int charOffset = -375007165;
    
    private static int flowCounter;
    
    private static int flowState = 1;
    
    private static int lengthOffset = 123;
    
    private static short[] shortTable;
    
    private static byte[] byteTable = {};
    
    private MHB mhb;
    
    private String val$appSN;
    
    private FileInputStream val$zipFileInputStream;
    
    private String val$zipFileName;
    
    private String val$zipPath;

    MHB$3(MHB mhb, String appSN, FileInputStream fileInputStream, String zipFileName, String filePath) {
        super();
        this.mhb = mhb;
        this.val$appSN = appSN;
        this.val$zipFileInputStream = fileInputStream;
        this.val$zipFileName = zipFileName;
        this.val$zipPath = filePath;
    }

    @Override
    public final void onSuccess(String response) {
        boolean evenStep;
        int unused = 2 % 2;
        int step = flowCounter + 41;
        flowState = step % 128;
        if (step % 2 == 0) {
            evenStep = true;
        } else {
            evenStep = false;
        }
        try {
            if (evenStep) {
                AbstractMap map = PasswordMasker.MaskedSequence.parseJsonToMap(response);
                if (!((String) map.get("")).equals(decode(17, 375007236, 1144732292, (byte) 120, (short) 27).intern())) {
                    MHB.notifyError(this.mhb, (String) map.get(""));
                    MHB.releaseZipFile(this.mhb, this.val$zipPath);
                    return;
                }
            } else {
                AbstractMap result = PasswordMasker.MaskedSequence.parseJsonToMap(response);
                if (!((String) result.get("")).equals(decode(-119, 375007236, 1144732292, (byte) 101, (short) 11).intern())) {
                    MHB.notifyError(this.mhb, (String) result.get(""));
                    MHB.releaseZipFile(this.mhb, this.val$zipPath);
                    return;
                }
            }
            SdkPreferences.getInstance().removeEntry(this.val$appSN);
            if (MHB.getAfterMHBCallBack() != null) {
                MHB.getAfterMHBCallBack().onFetchDataSuccess(this.val$zipFileInputStream, this.val$zipFileName);
                int doneStep = flowCounter + 75;
                flowState = doneStep % 128;
                int doneParity = doneStep % 2;
            }
        } catch (Exception e) {
            MHB.notifyError(this.mhb, "095");
            MHB.releaseZipFile(this.mhb, this.val$zipPath);
            return;
        }
        try {
            MHB.releaseZipFile(this.mhb, this.val$zipPath);
            MHB.finishFetch(this.mhb);
            return;
        } catch (Exception e) {
        }
        MHB.notifyError(this.mhb, "095");
        MHB.releaseZipFile(this.mhb, this.val$zipPath);
    }

    @Override
    public final void onError() {
        int unused = 2 % 2;
        int step = flowState + 3;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            MHB.notifyError(this.mhb, "99");
            MHB.releaseZipFile(this.mhb, this.val$zipPath);
            throw null;
        }
        MHB.notifyError(this.mhb, "99");
        MHB.releaseZipFile(this.mhb, this.val$zipPath);
        int nextStep = flowState + 85;
        flowCounter = nextStep % 128;
        if (nextStep % 2 != 0) {
            throw null;
        }
    }

    // Rebuilds an obfuscated string constant from the static tables.
    private static String decode(int length, int firstChar, int start, byte xorKey, short addend) {
        int unused = 2 % 2;
        StringBuilder sb = new StringBuilder();
        int offset = lengthOffset;
        int count = length + offset;
        boolean fromTable = true;
        int extra = 0;
        if (count != -1) {
            fromTable = false;
        }
        if (fromTable) {
            if (byteTable != null) {
                count = (byte) (byteTable[indexOffset + start] + offset);
            } else {
                count = (short) (shortTable[indexOffset + start] + offset);
            }
        }
        if (count > 0) {
            int step = flowCounter + 35;
            flowState = step % 128;
            int parity = step % 2;
            int position = ((start + count) - 2) + indexOffset;
            if (!(fromTable ^ true)) {
                int tableStep = flowState + 9;
                flowCounter = tableStep % 128;
                int tableParity = tableStep % 2;
                extra = 1;
            }
            int index = position + extra;
            char c = (char) (firstChar + charOffset);
            sb.append(c);
            for (int produced = 1; produced < count; produced++) {
                int loopStep = flowState + 49;
                flowCounter = loopStep % 128;
                if (loopStep % 2 != 0) {
                    throw null;
                }
                short value;
                if (byteTable != null) {
                    value = (byte) (byteTable[index] + addend);
                } else {
                    short[] table = shortTable;
                    value = (short) (table[index] + addend);
                }
                index--;
                c += value ^ xorKey;
                sb.append(c);
                int afterStep = flowState + 49;
                flowCounter = afterStep % 128;
                int afterParity = afterStep % 2;
            }
        }
        return sb.toString();
    }
}
