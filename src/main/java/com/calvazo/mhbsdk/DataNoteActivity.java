/*
 * Shows a screen with a note tab, an about tab and a close button. onCreate binds the views and
 * attaches the three click listeners, which share the package-visible noteTabSelected flag with
 * this activity. It then fills the about text from MHB.records before drawing the tabs once. Each
 * tab listener changes the flag and then calls updateTabs, which restyles both tab buttons and
 * shows exactly one of the two content panels.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvazo.mhbsdk.security.SpanUtils;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;

public class DataNoteActivity extends AppCompatActivity {
    
    private Activity activity;
    
    private TextView noteTabButton;
    
    private TextView aboutTabButton;
    
    private TextView closeButton;
    
    private TextView noteContentText;
    
    private TextView aboutContentText;
    
    private LinearLayout noteView;
    
    private LinearLayout aboutView;
    
    /*package */boolean noteTabSelected;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this;
        // Starts on the note tab; the updateTabs call at the end of onCreate relies on this flag
        // already being set.
        this.noteTabSelected = true;
        setContentView(R.layout.activity_data_note);
        this.noteTabButton = findViewById(R.id.nhisdk_data_note_tab_note_btn);
        this.aboutTabButton = findViewById(R.id.nhisdk_data_note_tab_about_btn);
        this.closeButton = findViewById(R.id.nhisdk_data_note_close_btn);
        this.noteContentText = (TextView) findViewById(R.id.nhisdk_data_note_txt_content01);
        this.aboutContentText = (TextView) findViewById(R.id.nhisdk_data_note_about_txt_content);
        this.noteView = (LinearLayout) findViewById(R.id.nhisdk_data_note_note_view);
        this.aboutView = (LinearLayout) findViewById(R.id.nhisdk_data_note_about_view);
        this.closeButton.setOnClickListener(new CloseClickListener(this));
        this.noteTabButton.setOnClickListener(new NoteTabClickListener(this));
        this.aboutTabButton.setOnClickListener(new AboutTabClickListener(this));
        SpanUtils.setNoteLinks(this.activity, this.noteContentText);
        // The about text is only filled when records exist; otherwise aboutContentText is left as
        // the layout set it.
        if (MHB.records != null) {
            Iterator it = MHB.records.iterator();
            while (it.hasNext()) {
                AbstractMap next = (HashMap) it.next();
                // Every record whose oType matches overwrites the about text, so the last matching
                // record wins.
                if (((String) next.get("oType")).equals("")) {
                    this.aboutContentText.setText(((String) next.get("oMsg")).replace("", "\n"));
                }
            }
            // Any failure while adding links is ignored, so the screen still opens with the
            // unlinked text.
            try {
                SpanUtils.linkifyText(this.activity, this.aboutContentText, this.aboutContentText.getText().toString(), "", getString(R.string.open_app_package_name));
            } catch (Exception e) {
            }
        }
        updateTabs();
    }

    /*package */final void updateTabs() {
        // The selected tab gets white text and the selected background, the note panel is VISIBLE
        // (0) and the about panel GONE (8); the return keeps the opposite styling below from
        // running.
        if (this.noteTabSelected) {
            this.noteTabButton.setTextColor(getResources().getColor(android.R.color.white));
            this.aboutTabButton.setTextColor(getResources().getColor(R.color.color_bottom_blue));
            this.noteTabButton.setBackgroundResource(R.drawable.top_tab_left_selected);
            this.aboutTabButton.setBackgroundResource(R.drawable.top_tab_right_unselected);
            this.noteView.setVisibility(0);
            this.aboutView.setVisibility(8);
            return;
        }
        this.noteTabButton.setTextColor(getResources().getColor(R.color.color_bottom_blue));
        this.aboutTabButton.setTextColor(getResources().getColor(android.R.color.white));
        this.noteTabButton.setBackgroundResource(R.drawable.top_tab_left_unselected);
        this.aboutTabButton.setBackgroundResource(R.drawable.top_tab_right_selected);
        this.noteView.setVisibility(8);
        this.aboutView.setVisibility(0);
    }
}
