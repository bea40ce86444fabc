package com.calvazo.mhbsdk;

import android.os.CountDownTimer;

final class DataProductionActivity$2 extends CountDownTimer {
    private DataProductionActivity activity;

    DataProductionActivity$2(DataProductionActivity dataProductionActivity) {
        super(3500, 1000);
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onFinish() {
        DataProductionActivity.access$35700(this.activity);
    }

    @Override
    public final void onTick(long j) {
    }
}
