package com.calvazo.mhbsdk;

import android.view.View;

final class DataProductionActivity$6 implements View.OnClickListener {
    private DataProductionActivity activity;

    DataProductionActivity$6(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onClick(View view) {
        DataProductionActivity.access$21000(this.activity);
        DataProductionActivity.access$46300(this.activity);
    }
}
