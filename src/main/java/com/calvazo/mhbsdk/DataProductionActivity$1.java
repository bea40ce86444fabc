package com.calvazo.mhbsdk;

import com.selvarel.core.BitShuffle;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.security.PasswordMasker;

import java.util.AbstractMap;
import java.util.List;

final class DataProductionActivity$1 implements ApiRequest.ResultListener {
    // Counters woven into the control flow; their parity selects which branch runs.
    private static int branchState = 1;
    private static int branchSeed;
    private static long decodeKey = -8828275739740044438L;
    final /* synthetic */ DataProductionActivity activity;

    DataProductionActivity$1(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onSuccess(String str) {
        try {
            AbstractMap parseJsonToMap = PasswordMasker.MaskedSequence.parseJsonToMap(str);
            if (((String) parseJsonToMap.get("")).equals(decodeString("").intern())) {
                String str3 = (String) parseJsonToMap.get("oType");
                boolean loadData = true;
                if (str3 != null) {
                    int next = branchState + 1;
                    branchSeed = next % 128;
                    boolean isEmpty;
                    if (next % 2 == 0) {
                        isEmpty = str3.equals("");
                    } else {
                        isEmpty = str3.equals("");
                        // Always throws, sending this path to the error handler below.
                        int trap = 39 / 0;
                    }
                    if (!isEmpty) {
                        int turn = branchState + 23;
                        branchSeed = turn % 128;
                        if (turn % 2 == 0 && str3.equals("2")) {
                            loadData = false;
                            int step = branchSeed + 115;
                            branchState = step % 128;
                            DataProductionActivity.access$7800(this.activity);
                            int limit = step % 2 == 0 ? 2 : 3;
                            if (DataProductionActivity.access$16600(this.activity) >= limit) {
                                DataProductionActivity.access$13300(this.activity).dismiss();
                                DataProductionActivity.access$36400(this.activity);
                            } else {
                                DataProductionActivity.access$24500(this.activity).start();
                                int last = branchState + 109;
                                branchSeed = last % 128;
                            }
                        }
                    }
                }
                if (loadData) {
                    DataProductionActivity dataProductionActivity = this.activity;
                    DataProductionActivity.access$19600(dataProductionActivity, (List) DataProductionActivity.access$6300(dataProductionActivity).fromJson((String) parseJsonToMap.get("sub"), new MedicalInfoListToken(this).getType()));
                    DataProductionActivity.access$13300(this.activity).show();
                    new Thread(new DataLoadRunnable(this)).start();
                }
            } else {
                String str4 = (String) parseJsonToMap.get("rMsg");
                DataProductionActivity dataProductionActivity = this.activity;
                DataProductionActivity.access$14700(dataProductionActivity, str4);
                int last = branchSeed + 71;
                branchState = last % 128;
            }
        } catch (Exception unused) {
            DataProductionActivity dataProductionActivity2 = this.activity;
            DataProductionActivity.access$42800(dataProductionActivity2, dataProductionActivity2.getString(R.string.nhisdk_error_code_095));
        }
        DataProductionActivity.access$44500(this.activity);
    }

    @Override
    public final void onError() {
        int step = branchSeed + 87;
        branchState = step % 128;
        DataProductionActivity dataProductionActivity = this.activity;
        DataProductionActivity.access$42800(dataProductionActivity, dataProductionActivity.getString(R.string.nhisdk_error_code_099));
        int next = branchState + 77;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(String s) {
        Object source = s;
        int step = branchState + 115;
        branchSeed = step % 128;
        if (s != null) {
            source = s.toCharArray();
            int next = branchSeed + 109;
            branchState = next % 128;
        }
        char[] chars = (char[]) source;
        char[] decoded = BitShuffle.unshuffle(decodeKey, chars);
        int after = branchState + 85;
        branchSeed = after % 128;
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (int) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeKey);
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
