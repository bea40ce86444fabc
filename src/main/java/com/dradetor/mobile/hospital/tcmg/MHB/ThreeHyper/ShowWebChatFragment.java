/*
 * Draws a chart in a WebView for the host DailyList's current type. The page is the mhb_index.html
 * asset with its bare canvas tag given an id and a size. The script is the mhb_table_chart.js
 * asset with its placeholders filled in: labels, title, values and the y-axis range, built from
 * the selected target's records. The script is built once in onCreateView and run only after the
 * page has loaded.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.ThreeHyper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.data.ThreeHyper.BMIItem;
import com.dradetor.mobile.library.data.ThreeHyper.BPItem;
import com.dradetor.mobile.library.data.ThreeHyper.BSItem;
import com.dradetor.mobile.library.data.ThreeHyper.TargetInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Chart of the list DailyList shows (blood sugar, blood pressure or BMI of the selected target),
 * drawn with the same chart page and script as TableList.
 */
public class ShowWebChatFragment extends Fragment {
    /**
     * Base URL for loadDataWithBaseURL, so relative paths in the page resolve inside the app's
     * assets.
     */
    private static final String WebBaseUrl = "file:///android_asset/";
    private static final String WebBasePath = "mhb/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // JavaScript must be enabled for the page and for the injected chart script.
        webView.getSettings().setJavaScriptEnabled(true);
        final String script = chartScript();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Run after onPageFinished, so the page's canvas exists by the time the script
                // runs.
                view.evaluateJavascript(script, null);
            }
        });
        // <canvas></canvas> becomes a canvas with id canvas and a size of 360 by 300.
        String page = CommonFunction.loadStringFromAssets(getActivity(), WebBasePath + "mhb_index.html")
                .replace("<canvas></canvas>", "<canvas id=\"canvas\" height=\"300\" width=\"360\"></canvas>");
        webView.loadDataWithBaseURL(WebBaseUrl, page, "text/html", "UTF-8", null);
        return webView;
    }

    /**
     * The chart script with the records filled in, oldest first (the target's lists are sorted
     * newest first).
     */
    private String chartScript() {
        TargetInfo target = ((ApplicationShare) getActivity().getApplication()).threeHypersHelper.getNowSelectTarget();
        JSONArray labels = new JSONArray();
        JSONArray values = new JSONArray();
        String title;
        String[] range;
        DailyList.DailyType type = ((DailyList) getActivity()).getCurrentDailyType();
        // Any type other than blood pressure or BMI falls through to blood sugar.
        if (type == DailyList.DailyType.dailytypebpweb) {
            title = "血壓";
            range = new String[]{"0", "200"};
            JSONArray systolic = new JSONArray();
            JSONArray diastolic = new JSONArray();
            JSONArray heartbeat = new JSONArray();
            ArrayList<BPItem> items = target.getBpItems();
            // Walks from the last index down to 0 to put the oldest first; a null list starts at
            // -1, so the loop never runs and the chart gets empty series.
            for (int i = items == null ? -1 : items.size() - 1; i >= 0; i--) {
                labels.put(items.get(i).toShowDate() + " " + items.get(i).toShowTime());
                systolic.put(items.get(i).getSystolicPressure());
                diastolic.put(items.get(i).getDiastolicPressure());
                heartbeat.put(items.get(i).getHeartbeat());
            }
            // values becomes three series, e.g. [[120,118],[80,79],[72,75]], while the other types
            // give one flat array.
            values.put(systolic);
            values.put(diastolic);
            values.put(heartbeat);
        } else if (type == DailyList.DailyType.dailytypebmiweb) {
            title = "BMI";
            range = new String[]{"0", "50"};
            // 0.# keeps at most one decimal and drops a zero one, e.g. 21.0 gives "21" and 23.56
            // gives "23.6"; these values go in as strings, so they appear quoted in the JSON.
            DecimalFormat decimalFormat = new DecimalFormat("0.#");
            ArrayList<BMIItem> items = target.getBmiItems();
            for (int i = items.size() - 1; i >= 0; i--) {
                labels.put(items.get(i).toShowDate());
                values.put(decimalFormat.format(items.get(i).getBMI()));
            }
        } else {
            title = "血糖";
            range = new String[]{"0", "300"};
            ArrayList<BSItem> items = target.getBsItems();
            for (int i = items.size() - 1; i >= 0; i--) {
                labels.put(items.get(i).toShowDate() + " " + items.get(i).toShowTime());
                values.put(items.get(i).getMeasureValue());
            }
        }
        // Plain text replacement: labels and values go in as JSON array text, and the title and
        // range bounds go in as raw text.
        return CommonFunction.loadStringFromAssets(getActivity(), WebBasePath + "mhb_table_chart.js")
                .replace("##fmlabels##", labels.toString())
                .replace("##fmtitle##", title)
                .replace("##fmvalue##", values.toString())
                .replace("##fmrangemin##", range[0])
                .replace("##fmrangemax##", range[1]);
    }
}
