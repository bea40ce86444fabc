/*
 * Holds the selected hospital zone and maps it to per-zone settings: web-service and page URLs,
 * memo and health-check paths, floor-guide and map activity classes, the main menu layout, theme
 * backgrounds and map markers. Most getters build a fresh three-entry list on each call and index
 * it with selectZone. The entries in every list must therefore follow one zone order, and
 * selectZone must stay within 0 to 2. The hospital name and ID come instead from hospitalItemList,
 * which has to be set first. Static helpers test numeric strings, show a pick-list dialog and fill
 * an XML template from assets.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.tcmg.Function.FloorGuideTH;
import com.dradetor.mobile.hospital.tcmg.Function.FloorGuideYM;
import com.dradetor.mobile.hospital.tcmg.Function.FloorGuideZL;
import com.dradetor.mobile.hospital.tcmg.Function.MapTH;
import com.dradetor.mobile.hospital.tcmg.Function.MapYM;
import com.dradetor.mobile.hospital.tcmg.Function.MapZL;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.HospMapItem;
import com.dradetor.mobile.library.data.HospitalItem;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class CommonList {
    /**
     * Public and read on every call, so changing it redirects every endpoint built from it
     * (progress, register, bus stop) on the next call.
     */
    public String baseUrL = "https://203.0.113.10:8080";

    /**
     * Index into every per-zone list, 0 by default. A negative value or one of 3 or more makes the
     * list getters throw IndexOutOfBoundsException.
     */
    private int selectZone = 0;
    private List<HospitalItem> hospitalItemList;

    public int getSelectZone() {
        return selectZone;
    }

    public void setSelectZone(int selectZone) {
        this.selectZone = selectZone;
    }

    public List<HospitalItem> getHospitalItemList() {
        return hospitalItemList;
    }

    public void setHospitalItemList(List<HospitalItem> hospitalItemList) {
        this.hospitalItemList = hospitalItemList;
    }

    /**
     * Throws if hospitalItemList has not been set. It is indexed by the same selectZone, so its
     * order has to match the zone order of the other getters.
     */
    public String getName() {
        return this.hospitalItemList.get(selectZone).getHospitalName();
    }
    /**
     * The alias comes from a fixed list, not from hospitalItemList.
     */
    public String getHospitalAlias(){
        ArrayList< String > hospitalAliasArrayList = new ArrayList<>();
        hospitalAliasArrayList.add("院區甲");
        hospitalAliasArrayList.add("院區乙");
        hospitalAliasArrayList.add("院區丙");
        return  hospitalAliasArrayList.get(selectZone);
    }
    public String getHospitalID() {
        return this.hospitalItemList.get(selectZone).getHospitalID();
    }

    /**
     * The three addresses differ only in port; e.g. selectZone 2 returns the third entry.
     */
    public String tcmgHostAddr() {
        ArrayList<String> ws = new ArrayList<>();
        ws.add("https://webservices.hospital.example:9980/webapp/Services/wsHospital.asmx");
        ws.add("https://webservices.hospital.example:9982/webapp/Services/wsHospital.asmx");
        ws.add("https://webservices.hospital.example:9986/webapp/Services/wsHospital.asmx");
        return ws.get(selectZone);
    }
    /**
     * Worked example: selectZone 1 yields baseUrL + "/showProgress/Y".
     */
    public String FHCProgressAddr() {
        ArrayList<String> ws = new ArrayList<>();
        ws.add(baseUrL+"/showProgress/C");
        ws.add(baseUrL+"/showProgress/Y");
        ws.add(baseUrL+"/showProgress/H");
        return ws.get(selectZone);
    }

    /**
     * Every zone maps to the same register path, so the selection does not change the result.
     */
    public String FCMHostAddr() {
        ArrayList<String> ws = new ArrayList<>();
        ws.add(baseUrL+"/register");
        ws.add(baseUrL+"/register");
        ws.add(baseUrL+"/register");
        return ws.get(selectZone);
    }

    public String getNewsUrl() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://www.hospital.example/ym/index.php/main/service_a");
        newlist.add("https://www.hospital.example/ym/index.php/main/service_b");
        newlist.add("https://www.hospital.example/ym/index.php/main/service_c");
        return newlist.get(selectZone);
    }

    public String getAboutUrl() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://www.hospital.example/bs/intro_app.php");
        newlist.add("https://www.hospital.example/bs/intro_ymapp.php");
        newlist.add("https://www.hospital.example/bs/intro_thapp.php");
        return newlist.get(selectZone);
    }

    /**
     * The path from getMemoString for the same zone is the tail of this URL, so the two lists must
     * be edited together.
     */
    public String getMemoUrl() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://storage.example/team/hospital/doctor/memo-zl.txt");
        newlist.add("https://storage.example/team/hospital/doctor/memo-ym.txt");
        newlist.add("https://storage.example/team/hospital/doctor/memo-th.txt");
        return newlist.get(selectZone);
    }

    public String getMemoString() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("/doctor/memo-zl.txt");
        newlist.add("/doctor/memo-ym.txt");
        newlist.add("/doctor/memo-th.txt");
        return newlist.get(selectZone);
    }

    /**
     * The same file for every zone; getHealthCheckString returns its tail path.
     */
    public String getHealthCheckUrl() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://storage.example/team/hospital/healthcheck/health_check.txt");
        newlist.add("https://storage.example/team/hospital/healthcheck/health_check.txt");
        newlist.add("https://storage.example/team/hospital/healthcheck/health_check.txt");
        return newlist.get(selectZone);
    }

    public String getHealthCheckString() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("/healthcheck/health_check.txt");
        newlist.add("/healthcheck/health_check.txt");
        newlist.add("/healthcheck/health_check.txt");
        return newlist.get(selectZone);
    }

    /**
     * Takes an explicit index instead of selectZone, so callers can query every zone (0 to 2)
     * regardless of the current selection.
     */
    public String getRemindUrl(int index) {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://union.example/hospital/zl/getUserRemindList");
        newlist.add("https://union.example/hospital/ym/getUserRemindList");
        newlist.add("https://union.example/hospital/th/getUserRemindList");
        return newlist.get(index);
    }

    /**
     * Index-aligned with getRemindUrl, so the same index gives a URL and its unit name.
     */
    public String getRemindUnitName(int index) {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("院區甲");
        newlist.add("院區乙");
        newlist.add("院區丙");
        return newlist.get(index);
    }

    /**
     * Returns a raw Class so the caller can target the zone's floor-guide activity, e.g. with an
     * Intent; getMapClass does the same for maps.
     */
    public Class getFloorGuideClass() {
        ArrayList<Class> newlist = new ArrayList<>();
        newlist.add(FloorGuideZL.class);
        newlist.add(FloorGuideYM.class);
        newlist.add(FloorGuideTH.class);
        return newlist.get(selectZone);
    }

    public Class getMapClass() {
        ArrayList<Class> newlist = new ArrayList<>();
        newlist.add(MapZL.class);
        newlist.add(MapYM.class);
        newlist.add(MapTH.class);
        return newlist.get(selectZone);
    }
    /**
     * Builds all three map items on every call, each with coordinates, a name and an address, and
     * returns the selected one.
     */
    public HospMapItem getHospMapItem() {
        ArrayList<HospMapItem> hospMapItem = new ArrayList<HospMapItem>();
        hospMapItem.add(new HospMapItem(new LatLng(24.9628324, 121.2289214),"院區甲醫院", "100範例市範例區範例路1號"));
        hospMapItem.add(new HospMapItem(new LatLng(24.9085309, 121.1570356),"院區乙醫院", "200範例市範例區範例路2號"));
        hospMapItem.add(new HospMapItem(new LatLng(24.9616238, 121.2054531),"院區丙醫院", "300範例市範例區範例路3號"));
        return hospMapItem.get(selectZone);
    }
    public String getBaseUrL() {

        return baseUrL;
    }

    /**
     * Worked example: selectZone 0 yields baseUrL + "/traffic/getLive/C".
     */
    public String getBusStopUrl() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add(baseUrL+"/traffic/getLive/C");
        newlist.add(baseUrL+"/traffic/getLive/Y");
        newlist.add(baseUrL+"/traffic/getLive/H");
        return newlist.get(selectZone);
    }

    /**
     * The entries differ only in the clinicID query parameter.
     */
    public String getRestTable() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://union.example/common/showRestTable?method=show&clinicID=0028");
        newlist.add("https://union.example/common/showRestTable?method=show&clinicID=0029");
        newlist.add("https://union.example/common/showRestTable?method=show&clinicID=0030");
        return newlist.get(selectZone);
    }

    public String getEPaperUrl() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://www.hospital.example/epaper/epaper.php");
        newlist.add("https://www.hospital.example/ym/epaper/epaper.php");
        newlist.add("https://www.hospital.example/th/epaper/epaper.php");
        return newlist.get(selectZone);
    }

    public String getHospFeatureUrl() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://www.hospital.example/service/service_3.php");
        newlist.add("https://www.hospital.example/ym/service/service_3.php");
        newlist.add("https://www.hospital.example/ym/service/service_3.php");
        return newlist.get(selectZone);
    }

    public String getOfficialWebUrl() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://www.hospital.example/index.php/main/index");
        newlist.add("https://www.hospital.example/ym/index.php/main/index");
        newlist.add("https://www.hospital.example/th/index.php/main/index");
        return newlist.get(selectZone);
    }

    public String getCorvid19WebUrl() {
        ArrayList<String> newlist = new ArrayList<>();
        newlist.add("https://www.hospital.example/newenter.php");
        newlist.add("https://www.hospital.example/ym/newenter.php");
        newlist.add("https://www.hospital.example/th/newenter.php");
        return newlist.get(selectZone);
    }

    /**
     * Returns a layout resource ID boxed as Integer.
     */
    public Integer getMainMenuContentLayout() {
        ArrayList<Integer> newlist = new ArrayList<>();
        newlist.add(R.layout.mainmenu_zl);
        newlist.add(R.layout.mainmenu_ym);
        newlist.add(R.layout.mainmenu_th);
        return newlist.get(selectZone);
    }

    public void setupTheme(Activity activity) {
        // Background resources in zone order; selectZone picks the one applied to the view.
        ArrayList<Integer> bgid = new ArrayList<Integer>();
        bgid.add(R.mipmap.insidepages01);
        bgid.add(R.mipmap.insidepages02);
        bgid.add(R.mipmap.insidepages05);
        // The view id comes from the com.calvazo.mhbsdk R class, so the activity's layout must contain
        // a RelativeLayout with that id or bg is null.
        RelativeLayout bg = (RelativeLayout) activity.findViewById(com.calvazo.mhbsdk.R.id.top);
        bg.setBackgroundResource(bgid.get(selectZone));
    }

    /**
     * Double.parseDouble accepts forms such as "3.5", "-2", "1e3" and "NaN", and ignores
     * surrounding whitespace, so those return true. Input such as "" or "abc" returns false. A
     * null argument throws NullPointerException, which this catch does not handle.
     */
    public static boolean isNumeric(String strNum) {
        try {
            // The parsed value is not used; the parse only tests whether an exception occurs.
            double d = Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }


    /**
     * Not cancelable, so the back key and outside taps do not close the dialog. Tapping an item
     * passes its index to onClickListener and dismisses the dialog, and the neutral button has no
     * listener, so it only dismisses.
     */
    public static void showItemsDialog(Context context,String title,String[] items,DialogInterface.OnClickListener onClickListener){
        AlertDialog show = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items,onClickListener)
                .setNeutralButton("取消",null)
                .setCancelable(false)
                .show();

    }

    /**
     * Fills the text of the first element of each tag named in para with that key's value, and
     * returns the serialized document. A null para returns the template unchanged, and a caught
     * parse, I/O, configuration or transform failure returns "".
     */
    public static String getXMLString(String assetsName, HashMap<String,String> para) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = null;
            try {
                // Opens the asset through ApplicationShare's application context, so no Activity
                // is needed.
                doc = builder.parse(ApplicationShare.getAppContext().getResources().getAssets().open(assetsName));
                if(para !=null) {
                    for (String key : para.keySet()) {
                        // Only item(0) is changed, so later elements with the same tag keep the
                        // template text. A key with no matching element makes item(0) null, and
                        // none of the handlers in this method catch that exception.
                        doc.getElementsByTagName(key).item(0).setTextContent(para.get(key));
                    }
                }
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer;
                try {
                    // A default transformer with no output properties writes the DOM out as it
                    // stands.
                    transformer = tf.newTransformer();
                    // 設定輸出結果
                    StringWriter writer = new StringWriter();
                    // 轉換成字串
                    transformer.transform(new DOMSource(doc), new StreamResult(writer));
                    String strResult = writer.getBuffer().toString();
                    return strResult;
                } catch (TransformerException e) {
                    e.printStackTrace();
                    return "";
                }catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            } catch (IOException e) {
                // The IOException and SAXException handlers only log and fall through to the final
                // return "".
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return "";
    }



}
