package com.calvazo.mhbsdk;

import android.view.View;

final class DataProductionActivity$8 implements View.OnClickListener {
    private DataProductionActivity activity;

    DataProductionActivity$8(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onClick(View view) {
        DataProductionActivity.access$25900(this.activity).toggleSelectAll();
    }
}
