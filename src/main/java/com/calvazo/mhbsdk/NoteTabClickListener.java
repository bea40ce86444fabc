/*
 * Switches the data note screen back to its note tab by setting the activity's shared
 * noteTabSelected flag and redrawing the tabs.
 */
package com.calvazo.mhbsdk;

import android.view.View;

/*package */final class NoteTabClickListener implements View.OnClickListener {
    
    private DataNoteActivity activity;

    /*package */NoteTabClickListener(DataNoteActivity dataNoteActivity) {
        this.activity = dataNoteActivity;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing if the note tab is already selected.
        if (!this.activity.noteTabSelected) {
            this.activity.noteTabSelected = true;
            this.activity.updateTabs();
        }
    }
}
