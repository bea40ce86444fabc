package com.calvazo.mhbsdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DataProductionActivity$4 implements View.OnClickListener {
    private DataProductionActivity activity;

    DataProductionActivity$4(DataProductionActivity dataProductionActivity) {
        this.activity = dataProductionActivity;
    }

    @Override
    public final void onClick(View view) {
        Context context = DataProductionActivity.access$20400(this.activity);
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity.class);
        intent.setFlags(67108864);
        context.startActivity(intent);
    }
}
