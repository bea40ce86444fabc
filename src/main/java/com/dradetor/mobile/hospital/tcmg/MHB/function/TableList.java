/*
 * Shows lab results from a chosen health-record file as a chart or a table in a WebView, one test
 * item at a time. onCreate parses the file's "r7" entries into lists grouped by item name, or
 * shows a dialog and closes the screen if none match. Each item button's tag is an index into four
 * parallel arrays that give the item's name, normal range, unit and chart axis range.
 * changFunctionView loads either the chart page, whose script MyWebViewClient fills with
 * prepareCurveData's values after the page finishes loading, or the table page with rows built in
 * Java.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.MHB.Base.MHBFileInfoItem;
import com.dradetor.mobile.hospital.tcmg.MHB.Base.MHBHelper;
import com.dradetor.mobile.hospital.tcmg.MHB.data.ReportData;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.GetInternetDataCallBack;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableList extends CommonFunctionCallBackActivity implements GetInternetDataCallBack {
  private static final String WebBasePath = "mhb/";
  private static final String WebBaseUrl = "file:///android_asset/";

  /**
   * Parallel to unitValueList, nameList and chartRangeList: index i in each array describes the
   * same item, so all four must keep the same order and length.
   */
  private final String[] normalValueList = {
      "60-100mg/dl",
      "4.0-6.0%",
      "< 200mg/dl",
      "<150mg/dl",
      "4.0-7.0mg/dl"
  };
  private final String[] unitValueList = {
      "mg/dl",
      "%",
      "mg/dl",
      "mg/dl",
      "mg/dl"
  };
  private final String[] nameList = {
      "空腹血糖",
      "糖化血色素",
      "總膽固醇",
      "三酸甘油酯",
      "尿酸"
  };

  /**
   * Each entry is "min-max" and is split on "-" into the chart's axis bounds, so a negative bound
   * would split wrongly.
   */
  private final String[] chartRangeList = {
      "0-200",
      "4-10",
      "100-300",
      "0-300",
      "4-10"
  };

  /**
   * Keys are the names from nameList, so a lookup by nameList[index] finds an item's results;
   * items with no results have no key.
   */
  private HashMap<String, ArrayList<ReportData>> allDatas;
  private WebView webBase;
  private TextView normalValueTextView;
  private ImageButton selectBtm;
  /**
   * True shows the chart page and false the table page; onClick resets it to true.
   */
  private boolean isShowChart = true;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.tablelist);
    ApplicationShare.getCommonList().setupTheme(this);

    this.webBase = (WebView) this.findViewById(R.id.charWebView);
    this.normalValueTextView = (TextView) this.findViewById(R.id.normalValue);

    //read file and transfer to JSONObject
    Gson gs = new Gson();
    // The extra holds a MHBFileInfoItem serialized as JSON by Gson, which is parsed back here to
    // locate the file.
    String intentStr = getIntent().getStringExtra("File Info Item");
    MHBFileInfoItem fileInfoItem= gs.fromJson(intentStr, MHBFileInfoItem.class);
    String fileContent = MHBHelper.getFileContent(fileInfoItem);
    this.allDatas = new HashMap<>();
    boolean isHasData = true;
    try {
      JSONObject bjson = new JSONObject(fileContent);
      // Results are read from myhealthbank.bdata.r7. A missing key at any level, or a missing
      // field in any entry, throws JSONException and sends the whole file to the no-data dialog,
      // even if some entries were already grouped.
      JSONObject datas = bjson.getJSONObject("myhealthbank").getJSONObject("bdata");
      JSONArray r7DataArray = datas.getJSONArray("r7");
      for(int k = 0 ; k < r7DataArray.length();k ++) {
        JSONObject t = r7DataArray.getJSONObject(k);
        ReportData reportData = new ReportData();
        reportData.date = this.share.cf.getShowDate(t.getString("r7.6"));
        reportData.name = t.getString("r7.10");
        reportData.value = t.getString("r7.11");
        reportData.reference = t.getString("r7.12");
        // The "r7.8" code chooses the group. Entries whose code matches none of the five cases are
        // dropped, so a file holding only such entries ends up with an empty map.
        String nameKey = t.getString("r7.8");
        switch (nameKey) {
          // Each case creates its list on first use and then appends, so entries keep file order
          // until they are sorted for display.
          case "09005C":
            //空腹血糖
            if(!this.allDatas.containsKey("空腹血糖"))
              this.allDatas.put("空腹血糖",new ArrayList<ReportData>());
            this.allDatas.get("空腹血糖").add(reportData);
            break;
          case "09006C":
            //糖化血色素
            if(!this.allDatas.containsKey("糖化血色素"))
              this.allDatas.put("糖化血色素",new ArrayList<ReportData>());
            this.allDatas.get("糖化血色素").add(reportData);
            break;
          case "09001C":
            //總膽固醇
            if(!this.allDatas.containsKey("總膽固醇"))
              this.allDatas.put("總膽固醇",new ArrayList<ReportData>());
            this.allDatas.get("總膽固醇").add(reportData);
            break;
          case "09004C":
            //三酸甘油酯
            if(!this.allDatas.containsKey("三酸甘油酯"))
              this.allDatas.put("三酸甘油酯",new ArrayList<ReportData>());
            this.allDatas.get("三酸甘油酯").add(reportData);
            break;
          case "09013C":
            //尿酸
            if(!this.allDatas.containsKey("尿酸"))
              this.allDatas.put("尿酸",new ArrayList<ReportData>());
            this.allDatas.get("尿酸").add(reportData);
            break;
        }

      }
      // An empty map means no entry matched a known code.
      if(this.allDatas.size() == 0) {
        showNoData();
        isHasData = false;
      }

    } catch (JSONException e) {
      e.printStackTrace();
      showNoData();
      isHasData = false;
    }

    if(isHasData) {
      // The button is marked selected before onClick, because onClick first deselects the current
      // selectBtm, and it must not be null.
      this.selectBtm = (ImageButton) this.findViewById(R.id.itema);
      this.selectBtm.setSelected(true);
      // Measured sizes are only known after layout, so the current page is reloaded once on the
      // first global layout pass to size the canvas to the WebView. The listener then removes
      // itself, so later layouts do not reload the page.
      this.webBase.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          TableList.this.webBase.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          changFunctionView();
        }
      });
      // This first load runs before layout, when measured sizes may still be zero; the one-shot
      // layout listener reloads the page once sizes are known.
      this.onClick(this.selectBtm);
    }
  }

  /**
   * The dialog's only button sets the shared next-page flag and closes this screen.
   */
  private void showNoData() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    String message = "您所選的檔案內沒有檢驗相關資訊(R7)，請重新選擇檔案";
    alertDialogBuilder.setMessage(message);
    alertDialogBuilder.setNeutralButton("確定",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            TableList.this.share.setGotoNextPage(true);
            TableList.this.finish();
          }
        });
    alertDialogBuilder.show();
  }

  /**
   * Handler for the item buttons. The tag must parse to an index 0 to 4; for example tag "1" shows
   * normalValueList[1] and selects nameList[1]. A new item always opens in chart mode.
   */
  public void onClick(View v) {
    this.selectBtm.setSelected(false);
    this.selectBtm = (ImageButton) v;
    this.selectBtm.setSelected(true);
    this.normalValueTextView.setText(this.normalValueList[Integer.parseInt(this.selectBtm.getTag().toString())]);
    this.isShowChart = true;
    this.changFunctionView();
  }

  /**
   * Toggles between chart and table for the selected item without changing the selection.
   */
  public void changeView(View v) {
    this.isShowChart = !this.isShowChart;
    this.changFunctionView();
  }

  private void changFunctionView() {
    if(this.isShowChart) {
      startLoadWeb();
    } else {
      startLoadTableWeb();
    }
  }

  /**
   * Builds the chart page. The literal "<canvas></canvas>" in the template becomes a canvas sized
   * to the WebView in density-scaled units, for example 1080 px wide at scaledDensity 3.0 gives
   * width 360. The data is not put in here; MyWebViewClient runs the chart script when loading
   * ends.
   */
  private void startLoadWeb() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    float widthPix = displayMetrics.scaledDensity;
    String fileTxt = CommonFunction.loadStringFromAssets(this.context, WebBasePath + "mhb_index.html");
    Log.d("TAG", String.format("startLoadWeb: %d,%d",this.webBase.getMeasuredWidth(),this.webBase.getMeasuredHeight()));
    // replaceAll takes a regex, so the angle brackets are escaped to match the literal empty
    // canvas tag.
    fileTxt = fileTxt.replaceAll("\\<canvas\\>\\</canvas\\>",
        String.format(Locale.TAIWAN,"<canvas id=\"canvas\" height=\"%d\" width=\"%d\"></canvas>",
            (int)((float)this.webBase.getMeasuredHeight()/widthPix),
            (int)((float)this.webBase.getMeasuredWidth()/widthPix)));
    this.webBase.getSettings().setJavaScriptEnabled(true);
    this.webBase.setWebViewClient(new MyWebViewClient());
    // The asset base URL lets relative links in the template resolve to files under the app's
    // assets.
    this.webBase.loadDataWithBaseURL(TableList.WebBaseUrl, fileTxt, "text/html", "UTF-8", null);
  }

  /**
   * Builds the table page. If the selected item has no results it returns without loading, so the
   * WebView keeps its previous page.
   */
  private void startLoadTableWeb() {
    int selectSN = Integer.parseInt(this.selectBtm.getTag().toString());
    ArrayList<ReportData> d = this.allDatas.get(this.nameList[selectSN]);
    if(d == null)
      return;
    List<ReportData> sortData = new ArrayList<>(d);
    // Sorts newest first by plain string comparison of the display dates; a copy is sorted so the
    // stored list keeps file order.
    Collections.sort(sortData, new Comparator<ReportData>() {
      @Override
      public int compare(ReportData lhs, ReportData rhs) {
        return rhs.date.compareTo(lhs.date);
      }
    });
    StringBuilder tableString = new StringBuilder();
    for(ReportData i : sortData) {
      // Values are HTML-escaped copies, so characters such as < and & in the file show as text in
      // the table.
      tableString.append(htmlEncodedCopy(i).toTableHtmlString(unitValueList[selectSN]));
    }
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    float widthPix = displayMetrics.scaledDensity;
    String fileTxt = CommonFunction.loadStringFromAssets(this.context, WebBasePath + "mhb_table.html");
    Log.d("TAG", String.format("startLoadWeb: %d,%d",this.webBase.getMeasuredWidth(),this.webBase.getMeasuredHeight()));
    fileTxt = fileTxt.replaceAll("\\<canvas\\>\\</canvas\\>",
        String.format(Locale.TAIWAN,"<canvas id=\"canvas\" height=\"%d\" width=\"%d\"></canvas>",
            (int)((float)this.webBase.getMeasuredHeight()/widthPix),
            (int)((float)this.webBase.getMeasuredWidth()/widthPix)));
    // The table rows replace the ##myData## placeholder in the template.
    fileTxt = fileTxt.replace("##myData##",tableString);
    this.webBase.getSettings().setJavaScriptEnabled(true);
    this.webBase.setWebViewClient(new MyWebViewClient());
    this.webBase.loadDataWithBaseURL(TableList.WebBaseUrl, fileTxt, "text/html", "UTF-8", null);
  }

  /**
   * Returns a new ReportData with each non-null field HTML-escaped and null fields kept null,
   * leaving the source unchanged.
   */
  private static ReportData htmlEncodedCopy(ReportData source) {
    ReportData item = new ReportData();
    item.date = source.date == null ? null : TextUtils.htmlEncode(source.date);
    item.name = source.name == null ? null : TextUtils.htmlEncode(source.name);
    item.value = source.value == null ? null : TextUtils.htmlEncode(source.value);
    item.reference = source.reference == null ? null : TextUtils.htmlEncode(source.reference);
    return item;
  }

  /**
   * Builds the placeholder-to-text map for the chart script: dates and values sorted oldest first
   * as JSON arrays, the item name, and the axis bounds, for example "4-10" gives ##fmrangemin##
   * "4" and ##fmrangemax## "10". Returns an empty map when the item has no results, and null if
   * any step throws.
   */
  private HashMap<String, String>  prepareCurveData(int selectSN) {
    try {
      HashMap<String,String> map = new HashMap<>();
      JSONArray labels = new JSONArray();
      JSONArray values = new JSONArray();
      ArrayList<ReportData> d = this.allDatas.get(this.nameList[selectSN]);
      if(d == null)
        return map;
      List<ReportData> sortData = new ArrayList<>(d);
      Collections.sort(sortData, new Comparator<ReportData>() {
        @Override
        public int compare(ReportData lhs, ReportData rhs) {
          return lhs.date.compareTo(rhs.date);
        }
      });

      for(ReportData i : sortData) {
        labels.put(i.date);
        // Values are added as strings, so the JSON array holds quoted strings, not numbers.
        values.put(i.value);
      }
      map.put("##fmlabels##",labels.toString());
      map.put("##fmtitle##",this.nameList[selectSN]);
      map.put("##fmvalue##",values.toString());
      String[] rangeString = this.chartRangeList[selectSN].split("-");
      map.put("##fmrangemin##",rangeString[0]);
      map.put("##fmrangemax##",rangeString[1]);

      return map;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The callback interface's handlers have empty bodies here.
   */
  @Override
  public void getMessageFromSubClass(int resultCode)
  {

  }

  @Override
  public void getMessageFromSubClassByBundle(Bundle bundle)
  {

  }

  @Override
  public void getMessageFromSubClassByBundle(JSONArray currentRequestArray)
  {
  }


  private class MyWebViewClient extends WebViewClient
  {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);

    }

    /**
     * Runs the chart script only in chart mode, after the page has loaded, so it runs against the
     * page that holds the sized canvas. The script is loaded from assets and each placeholder in
     * it is replaced with text from prepareCurveData before it is evaluated.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      if(TableList.this.isShowChart) {
        HashMap<String,String> t = new HashMap<>();
        String fileTxt = CommonFunction.loadStringFromAssets(TableList.this.context, WebBasePath + "mhb_table_chart.js");
        HashMap<String,String> d = TableList.this.prepareCurveData(Integer.parseInt(TableList.this.selectBtm.getTag().toString()));
        for(String key : d.keySet()) {
          fileTxt = fileTxt.replace(key,d.get(key));
        }
        view.evaluateJavascript(fileTxt, new ValueCallback<String>() {
          @Override
          public void onReceiveValue(String s) {
            System.out.println("JS run" + s);
          }
        });

      }
    }

    /**
     * Returning false lets the WebView load the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      //let the WebView load the URL itself
      return false;
    }
  }
}
