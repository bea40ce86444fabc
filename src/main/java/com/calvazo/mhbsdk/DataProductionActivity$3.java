package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class DataProductionActivity$3 implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    DataProductionActivity$3(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        DataProductionActivity.access$27700(this.activity);
        DataProductionActivity.access$35700(this.activity);
    }
}
