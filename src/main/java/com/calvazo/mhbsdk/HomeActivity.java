/*
 * A home screen that finishes itself as soon as it is created when started with isCloseApp set,
 * and otherwise stays open with no content of its own.
 */
package com.calvazo.mhbsdk;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The SDK's home screen, missing from the tree. Written only as far as its callers imply: they
 * start it (for result 1133, or with CLEAR_TOP), and CategoryHelper.startActivityClosingApp passes
 * isCloseApp=true to close it.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so a plain start keeps the screen.
        if (getIntent().getBooleanExtra("isCloseApp", false)) {
            finish();
        }
    }
}
