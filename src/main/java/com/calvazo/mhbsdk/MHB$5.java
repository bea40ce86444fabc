package com.calvazo.mhbsdk;

import com.selvarel.core.TeaCharCipher;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.security.PasswordMasker;

import java.io.FileInputStream;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.HashMap;

final class MHB$5 implements ApiRequest.ResultListener {
    
    private static char key3 = 41629;

    private static char key0 = 25839;

    private static char key2 = 21176;

    private static char key1 = 6314;

    private static int flowCounter;

    private static int flowState = 1;

    private MHB mhb;

    private String val$appSN;

    /*package */MHB$5(MHB mhb, String appSN) {
        super();
        this.mhb = mhb;
        this.val$appSN = appSN;
    }

    @Override
    public final void onSuccess(String response) {
        boolean evenStep;
        int unused = 2 % 2;
        int step = flowState + 1;
        flowCounter = step % 128;
        if (step % 2 == 0) {
            evenStep = true;
        } else {
            evenStep = false;
        }
        try {
            if (evenStep) {
                AbstractMap map = PasswordMasker.MaskedSequence.parseJsonToMap(response);
                if (((String) map.get("")).equals(decode("").intern())) {
                    AbstractList<HashMap<String, String>> sub = PasswordMasker.MaskedSequence.parseJsonArray((String) map.get("sub"));
                    if (sub.get(0).get("oType") != null && sub.get(0).get("oType").equals("1")) {
                        Long fileSize = 0L;
                        try {
                            fileSize = Long.valueOf(sub.get(0).get("oFileSize"));
                        } catch (Exception e) {
                        }
                        FileInputStream zipFileInputStream = MHB.openZipFile(this.mhb, sub.get(0).get("oFileName"), fileSize.longValue(), sub.get(0).get("oFile"));
                        MHB.confirmFetch(this.mhb, this.val$appSN, zipFileInputStream, sub.get(0).get(""), sub.get(0).get("oFileName"));
                        return;
                    }
                    if (sub.get(0).get("oType") != null) {
                        int typeStep = flowCounter + 63;
                        flowState = typeStep % 128;
                        int typeParity = typeStep % 2;
                        if (typeParity == 0 ? sub.get(1).get("oType").equals("2") : sub.get(0).get("oType").equals("2")) {
                            MHB.notifyError(this.mhb, "04");
                            return;
                        }
                    }
                    if (sub.get(0).get("oType") != null && sub.get(0).get("oType").equals("3")) {
                        int thirdStep = flowCounter + 105;
                        flowState = thirdStep % 128;
                        int thirdParity = thirdStep % 2;
                        MHB.notifyError(this.mhb, "05");
                        return;
                    }
                    if (sub.get(0).get("oType") != null) {
                        int fourthStep = flowCounter + 115;
                        flowState = fourthStep % 128;
                        int fourthParity = fourthStep % 2;
                        if (sub.get(0).get("oType").equals("4")) {
                            int beforeStep = flowState + 41;
                            flowCounter = beforeStep % 128;
                            int beforeParity = beforeStep % 2;
                            MHB.notifyError(this.mhb, "206");
                            int afterStep = flowState + 61;
                            flowCounter = afterStep % 128;
                            int afterParity = afterStep % 2;
                            return;
                        }
                    }
                    MHB.notifyError(this.mhb, "095");
                    return;
                } else {
                    MHB.notifyError(this.mhb, (String) map.get(""));
                    return;
                }
            } else {
                ((String) PasswordMasker.MaskedSequence.parseJsonToMap(response).get("")).equals(decode("").intern());
                throw null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MHB.notifyError(this.mhb, "095");
    }

    @Override
    public final void onError() {
        int unused = 2 % 2;
        int step = flowState + 35;
        flowCounter = step % 128;
        int parity = step % 2;
        MHB.notifyError(this.mhb, "99");
        int nextStep = flowCounter + 63;
        flowState = nextStep % 128;
        if (nextStep % 2 == 0) {
            throw null;
        }
    }

    // Decrypts an obfuscated string constant; the first decoded char holds the length.
    private static String decode(String encoded) {
        int unused = 2 % 2;
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] result = new char[source.length];
        int step = flowCounter + 39;
        flowState = step % 128;
        int parity = step % 2;
        int index = 0;
        while (index < source.length) {
            char[] pair = {source[index], source[index + 1]};
            TeaCharCipher.teaDecrypt(pair, key0, key1, key2, key3);
            result[index] = pair[0];
            int nextIndex = index + 1;
            result[nextIndex] = pair[1];
            index += 2;
            int loopStep = flowCounter + 53;
            flowState = loopStep % 128;
            if (loopStep % 2 == 0) {
                int quotient = 3 / 2;
            }
        }
        return new String(result, 1, result[0]);
    }
}
