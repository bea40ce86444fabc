package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class DataProductionActivity$11 implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    DataProductionActivity$11(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
