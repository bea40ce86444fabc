/*
 * Gives Gson the generic type List<MedicalInfoData> through a TypeToken subclass, so the
 * response's "sub" JSON becomes that list.
 */
package com.calvazo.mhbsdk;

import com.google.gson.reflect.TypeToken;
import com.calvazo.mhbsdk.DataProductionActivity.MedicalDataCallback;
import com.calvazo.mhbsdk.domain.MedicalInfoData;

import java.util.List;

final class MedicalInfoListToken extends TypeToken<List<MedicalInfoData>> {
    private MedicalDataCallback outerTask;

    MedicalInfoListToken(MedicalDataCallback outerTask) {
        this.outerTask = outerTask;
    }
}
