/*
 * Shows a stored health-bank archive as a collapsible tree in a WebView. onCreate reads an
 * MHBFileInfoItem that was passed as Gson JSON in the intent. MHBHelper.getFileContent then
 * extracts the archive's JSON text, and toHTMLData turns it into nested list items labelled
 * through the table from getMHBCodeMap. That markup replaces ##myData## in the mhb.html asset
 * before the page is loaded. The cover shown in onCreate stays up until
 * MyWebViewClient.onPageFinished calls hideCover.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.Base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MHBContent extends CommonFunctionCallBackActivity{
    /**
     * Intent extra key whose value must be an MHBFileInfoItem serialized with Gson, since
     * startLoadWeb parses it back with Gson.
     */
    public static final String FileInfoItem = "File Info Item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features that are
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mhb_content);
        ApplicationShare.getCommonList().setupTheme(this);
        showCover("","載入中");
        startLoadWeb();

    }


    private void startLoadWeb(){
        Gson gson = new Gson();
        Intent fromIntent = getIntent();
        String itemString = fromIntent.getStringExtra(FileInfoItem);
        MHBFileInfoItem fileInfoItem = gson.fromJson(itemString,MHBFileInfoItem.class);
        String htmlString = MHBHelper.getFileContent(fileInfoItem);
        String templateString = loadStringFromAssets("mhb.html");
        // If the text is not a JSON object, JSONException skips the replace, and the template is
        // loaded with ##myData## still in it.
        try {
            JSONObject jsonObject = new JSONObject(htmlString);
            htmlString = toHTMLData(jsonObject);

            templateString = templateString.replace(
                    "##myData##",
                    htmlString
            );


        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebView webView = findViewById(R.id.webView);
        webView.setVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new MyWebViewClient());
        // The asset base URL makes relative references inside the template resolve against the
        // app's assets folder.
        webView.loadDataWithBaseURL(
                "file:///android_asset/",
                templateString,
                "text/html",
                "UTF-8",
                null
        );
    }

    /**
     * Reads an asset as UTF-8 and appends its lines with no separator, so the file's line breaks
     * are dropped. On a read error it returns whatever was read so far, or an empty string.
     */
    private String loadStringFromAssets(String fileName) {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    this.getAssets().open(fileName), StandardCharsets.UTF_8));

            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Renders one JSON object recursively, one item per key in iterator order. Objects and arrays
     * open a caret label with a nested list, and other values become label : value. Labels come
     * from the code map and fall back to the raw key; labels and values are both HTML-escaped. For
     * example, {"a":"1"} with a mapped to X gives <li>X : 1</li>.
     */
    private String toHTMLData(JSONObject jsonObject){
        // The code table is read from assets again on every call, including each recursive call.
        HashMap<String,String> codeMap = getMHBCodeMap();

        StringBuilder html = new StringBuilder();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String keyName = codeMap.get(key);
                if(keyName==null){keyName=key;}
                keyName = TextUtils.htmlEncode(keyName);
                Object itemObject = jsonObject.get(key);
                if(itemObject instanceof JSONObject){
                    JSONObject object = (JSONObject)itemObject;
                    html.append(
                            String.format(
                                    Locale.TAIWAN,
                                    "<li><span class=\"caret\">%s</span><ul class=\"nested\">",
                                    keyName
                            )
                    );
                    html.append(toHTMLData(object));
                    html.append("</ul></li>");
                }
                else if(itemObject instanceof JSONArray){
                    html.append(
                            String.format(
                                    Locale.TAIWAN,
                                    "<li><span class=\"caret\">%s</span><ul class=\"nested\">",
                                    keyName
                            )
                    );
                    JSONArray array = (JSONArray)itemObject;
                    // Each array element must be a JSON object. Any other element makes
                    // getJSONObject throw, which leaves the loop at the catch and returns only the
                    // markup built so far.
                    for(int i =0 ;i<array.length();i++){
                        JSONObject object = array.getJSONObject(i);
                        html.append(toHTMLData(object));
                        html.append("<br/>");
                    }
                    html.append("</ul></li>");
                }
                else{
                    html.append(
                            String.format(
                                    Locale.TAIWAN,
                                    "<li>%s : %s</li>",
                                    keyName,
                                    TextUtils.htmlEncode(String.valueOf(itemObject))
                            )
                    );
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return html.toString();
    }


    /**
     * Parses mhbitem.txt one line at a time: field one is the key and field two is the label.
     * Extra fields are ignored, lines with fewer than two fields are skipped, and a repeated key
     * keeps its last label. For example, the line x,Label,more gives x -> Label.
     */
    private HashMap<String,String> getMHBCodeMap(){
        HashMap<String,String> returnMap = new HashMap<>();
        try {
            BufferedReader mhbItemBR = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("mhbitem.txt"))
            );
            String line;
            while ((line = mhbItemBR.readLine()) != null) {
                String[] items = line.split(",");
                if(items.length<2){continue;}
                returnMap.put(items[0],items[1]);
            }
            mhbItemBR.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnMap;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideCover();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load the navigated URL itself.
            return false;
        }
    }

}
