/*
 * Two-tab help screen whose account panel and about text are filled from the A040 and B010 entries
 * of MHB.records. The accountTabSelected flag is the only tab state. AccountTabListener and
 * AboutTabListener flip it and call updateTabs, which shows one panel, hides the other and
 * restyles both tab buttons. The screen opens on the account tab, and the about text gets a
 * tappable phrase through SpanUtils.linkifyText.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvazo.mhbsdk.security.SpanUtils;

import java.util.HashMap;

/**
 * Login description screen with an account help tab and an about tab
 */
public class LoginDescriptionActivity extends AppCompatActivity {

    /**
     * Self reference set in onCreate; OpenAppClickListener reads it as the context it passes on.
     */
    Activity activity;

    // Top tabs
    private TextView accountTabButton;
    private TextView aboutTabButton;

    // Controls in content area
    private TextView closeButton;
    private RelativeLayout openAppLayout;
    private TextView openAppButton;
    private TextView accountPanel;
    private LinearLayout aboutPanel;
    private TextView aboutContentText;

    /**
     * True while the account tab is shown; it is package-private because the tab listeners read
     * and write it directly.
     */
    boolean accountTabSelected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // The account tab is the initial tab; the updateTabs call at the end of onCreate applies
        // it to the views.
        accountTabSelected = true;

        setContentView(R.layout.activity_login_description);

        accountTabButton = findViewById(R.id.nhisdk_login_desc_tab_account_help);
        aboutTabButton = findViewById(R.id.nhisdk_login_desc_tab_about);
        closeButton = findViewById(R.id.nhisdk_login_desc_close_btn);

        openAppLayout = findViewById(R.id.nhisdk_login_desc_open_app_btn_layout);
        openAppButton = findViewById(R.id.nhisdk_login_desc_open_app_btn);

        accountPanel = findViewById(R.id.nhisdk_login_desc_account_view);
        aboutPanel = findViewById(R.id.nhisdk_login_desc_about_view);
        aboutContentText = findViewById(R.id.nhisdk_login_desc_about_txt_content02);

        accountTabButton.setOnClickListener(new AccountTabListener(this));
        aboutTabButton.setOnClickListener(new AboutTabListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        openAppButton.setOnClickListener(new OpenAppClickListener(this));

        // Set content text

        if (MHB.records != null) {
            for (HashMap<String, String> record : MHB.records) {
                // Every record needs an oType entry, or equals throws; a later record of the same
                // type replaces the text set by an earlier one.
                if (record.get("oType").equals("A040")) {

                    // Account
                    String text = record.get("oMsg");

                    accountPanel.setText(text);

                } else if (record.get("oType").equals("B010")) {

                    // About
                    String text = record.get("oMsg").replace("\\n", "\n");

                    aboutContentText.setText(text);
                }
            }

            try {
                // Runs on the about view's current text, which is still the layout's own text when
                // no B010 record exists; any exception is ignored, and the text then stays
                // unlinked.
                SpanUtils.linkifyText(activity, aboutContentText, aboutContentText.getText().toString(), "健保快易通", getString(R.string.open_app_package_name));
            } catch (Exception ex) {
            }
        }

        // Needed so that the initial flag value shows; without it the views keep whatever the
        // layout declares.
        updateTabs();
    }


    /**
     * Update tab appearance
     */
    final void updateTabs() {

        if (accountTabSelected) {

            accountTabButton.setTextColor(getResources().getColor(android.R.color.white));
            aboutTabButton.setTextColor(getResources().getColor(R.color.color_bottom_blue));

            accountTabButton.setBackgroundResource(R.drawable.top_tab_left_selected);
            aboutTabButton.setBackgroundResource(R.drawable.top_tab_right_unselected);

            accountPanel.setVisibility(View.VISIBLE);
            aboutPanel.setVisibility(View.GONE);

            // The open-app button is visible only while the account tab is selected.
            openAppLayout.setVisibility(View.VISIBLE);

        } else {

            accountTabButton.setTextColor(getResources().getColor(R.color.color_bottom_blue));
            aboutTabButton.setTextColor(getResources().getColor(android.R.color.white));

            accountTabButton.setBackgroundResource(R.drawable.top_tab_left_unselected);
            aboutTabButton.setBackgroundResource(R.drawable.top_tab_right_selected);

            accountPanel.setVisibility(View.GONE);
            aboutPanel.setVisibility(View.VISIBLE);

            openAppLayout.setVisibility(View.GONE);
        }
    }
}
