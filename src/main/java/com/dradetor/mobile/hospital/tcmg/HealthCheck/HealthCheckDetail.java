package com.dradetor.mobile.hospital.tcmg.HealthCheck;

import android.content.Intent;
import android.os.Bundle;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.utils.pdfrendererbasic.PdfRendererBasicFragment;

/**
 * Shows a downloaded plan PDF in a PdfRendererBasicFragment, reading its path from the FILE_PATH
 * extra that HealthCheck.gotoDetailPage sets. The fragment is added only on first creation; after
 * a recreation the fragment manager restores it, and a missing path leaves the container empty.
 */
public class HealthCheckDetail extends CommonFunctionCallBackActivity {
    public final static String FILE_PATH = "file path";
    public final static String TITLE_STRING = "title string";

    private String filePath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_check_detail);
        if ( savedInstanceState == null ){
            Intent intent = getIntent();
            filePath = intent.getStringExtra(FILE_PATH);
            if ( filePath != null ) {
                PdfRendererBasicFragment pdf = new PdfRendererBasicFragment(filePath);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, pdf)
                        .commitNow();
            }
        }
    }
}
