/*
 * Service description screen that shows the B010 message from MHB.records with a linkified phrase.
 * Its exit button finishes the screen, and its continue button starts HomeActivity for a result
 * using requestCode. A RESULT_OK reply that carries that code also finishes the screen.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvazo.mhbsdk.security.SpanUtils;

import java.util.HashMap;

public class ServiceDescriptionActivity extends AppCompatActivity {

    Activity activity;

    // Controls
    private TextView contentText;
    private TextView exitButton;
    private TextView continueButton;

    // Request code for the activity started by the continue button
    static int requestCode = 1133;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.activity_service_description);

        // Locate controls
        contentText = findViewById(R.id.nhisdk_service_desc_txt_content02);
        exitButton = findViewById(R.id.nhisdk_about_exit_btn);
        continueButton = findViewById(R.id.nhisdk_about_continue_btn);

        exitButton.setOnClickListener(new ExitClickListener(this));
        continueButton.setOnClickListener(new ContinueClickListener(this));

        // Listeners are attached before this check, so both buttons still work when no records are
        // loaded.
        if (MHB.records == null) {
            return;
        }

        for (HashMap<String, String> record : MHB.records) {
            // Each record must carry oType; when there are several B010 records, the last one
            // decides the text that is shown.
            if (record.get("oType").equals("B010")) {
                // About
                String text = record.get("oMsg").replace("\\n", "\n");

                contentText.setText(text);
                try {
                    // Linkifies the converted text; a failure is only printed, and the plain text
                    // stays set.
                    SpanUtils.linkifyText(activity, contentText, text, "健保快易通", getString(R.string.open_app_package_name));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ServiceDescriptionActivity.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }
}
