package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.security.DialogHelper;

final class DataProductionActivity$7 implements DialogHelper.DialogCallback {
    private DataProductionActivity activity;

    DataProductionActivity$7(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }
}
