package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class DataProductionActivity$9 implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    DataProductionActivity$9(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
