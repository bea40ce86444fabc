/*
 * Switches the data note screen to its about tab by clearing the activity's shared noteTabSelected
 * flag and then redrawing the tabs.
 */
package com.calvazo.mhbsdk;

import android.view.View;

/*package */final class AboutTabClickListener implements View.OnClickListener {
    
    private DataNoteActivity activity;

    /*package */AboutTabClickListener(DataNoteActivity dataNoteActivity) {
        this.activity = dataNoteActivity;
    }

    @Override
    public final void onClick(View view) {
        // Skips the redraw when the about tab is already showing.
        if (this.activity.noteTabSelected) {
            this.activity.noteTabSelected = false;
            this.activity.updateTabs();
        }
    }
}
