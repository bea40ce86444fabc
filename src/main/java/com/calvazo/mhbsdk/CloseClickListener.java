/*
 * Closes whichever activity it was built with by calling finish on click; the two constructors
 * differ only in the activity type they accept.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.view.View;

/*package */final class CloseClickListener implements View.OnClickListener {
    
    private Activity activity;

    /*package */CloseClickListener(DataNoteActivity dataNoteActivity) {
        this.activity = dataNoteActivity;
    }

    CloseClickListener(LoginDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
