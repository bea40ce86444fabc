package com.calvazo.mhbsdk;

import android.view.View;

/*package */final class CloseClickListener implements View.OnClickListener {
    
    private DataNoteActivity activity;

    /*package */CloseClickListener(DataNoteActivity dataNoteActivity) {
        this.activity = dataNoteActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
