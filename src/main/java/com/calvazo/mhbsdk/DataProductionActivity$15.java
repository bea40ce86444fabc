package com.calvazo.mhbsdk;

import android.content.DialogInterface;

final class DataProductionActivity$15 implements DialogInterface.OnClickListener {
    private DataProductionActivity activity;

    DataProductionActivity$15(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        DataProductionActivity.access$27700(this.activity);
        if (!(DataProductionActivity.access$13300(this.activity) == null || DataProductionActivity.access$13300(this.activity).isShowing())) {
            DataProductionActivity.access$13300(this.activity).show();
        }
        DataProductionActivity.access$35700(this.activity);
    }
}
