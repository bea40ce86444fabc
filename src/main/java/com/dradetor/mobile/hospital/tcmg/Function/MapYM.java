/*
 * Hosts a three-tab screen: tab 1 shows a Google map with one marker for the hospital, and tabs 2
 * and 3 hide the map and fill a vertical RecyclerView from the two route-text lists in the shared
 * memo data. onCreate wires the three tab buttons to one click listener that swaps visibility and
 * rebuilds the list adapter. The map arrives later through onMapReady. The lifecycle methods share
 * the ApplicationShare gotoNextPage flag: every path that opens another page or returns to the
 * menu sets it first, so onPause closes the shared state only when the flag is still clear.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.mobile.hospital.tcmg.Bus.BusMenu;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackMapActivity;
import com.dradetor.mobile.library.data.HospMapItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapYM extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback{

    /**
     * Set once when the instance is built, so the anonymous listeners can use the activity as a
     * Context.
     */
    private final Context context = this;
    
    /**
     * Null until onMapReady runs; addMarker is only called from there, after this is assigned.
     */
    private GoogleMap mMap;
    
    private SupportMapFragment mapFragment;
    private RecyclerView base;
    
    private ApplicationShare share;
    
    //traffic parameter;
    private int nowShowIndex;
    /**
     * Tab buttons indexed by tab number minus one; slot i holds the button whose id is
     * allItems[i].
     */
    private ImageButton []showPageBtn;
    /**
     * View ids of the tab buttons in tab order; each button's tag must be its 1-based position in
     * this array.
     */
    private int []allItems;
    
    /**
     * Entry 0 feeds tab 2 and entry 1 feeds tab 3, so the shared data must hold at least two
     * lists.
     */
    private ArrayList<ArrayList<String>> mapList;
    /**
     * Visible only while tab 2 is shown.
     */
    private ImageButton busInfoIB;
    
    /**
     * Handles all three tabs; the tapped view's tag is the 1-based tab number. For example,
     * tapping tag 3 while tab 1 is shown deselects showPageBtn[0], sets nowShowIndex to 3, selects
     * showPageBtn[2], hides the map and bus button, and loads mapList.get(1). Tags must be the
     * integers 1 to 3.
     */
    private View.OnClickListener showPage = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int tag = Integer.parseInt(v.getTag().toString());
            
            // Tapping the tab already shown does nothing, so its list is not rebuilt.
            if(nowShowIndex!=tag) {
                // The previous tab's button is looked up again by its id from allItems before it
                // is deselected.
                showPageBtn[nowShowIndex - 1] = (ImageButton) findViewById(allItems[nowShowIndex - 1]);
                showPageBtn[nowShowIndex - 1].setSelected(false);
                nowShowIndex = Integer.parseInt(v.getTag().toString());
                showPageBtn[nowShowIndex - 1] = (ImageButton) v;
                showPageBtn[nowShowIndex - 1].setSelected(true);

                switch (Integer.parseInt(v.getTag().toString())) {
                    case 1:
                        //Google map
                        mapFragment.getView().setVisibility(View.VISIBLE);
                        base.setVisibility(View.GONE);
                        busInfoIB.setVisibility(View.GONE);
                        break;
                    case 2:
                        mapFragment.getView().setVisibility(View.GONE);
                        base.setVisibility(View.VISIBLE);
                        busInfoIB.setVisibility(View.VISIBLE);
                        // The intrinsic width of this tab's image resource goes to the adapter
                        // along with the strings.
                        int width = ((BitmapDrawable)context.getResources().getDrawable(R.mipmap.mapya02)).getIntrinsicWidth();
                        showData(mapList.get(0), width);
                        break;
                    case 3:
                        mapFragment.getView().setVisibility(View.GONE);
                        base.setVisibility(View.VISIBLE);
                        busInfoIB.setVisibility(View.GONE);
                        width = ((BitmapDrawable)context.getResources().getDrawable(R.mipmap.mapym0301)).getIntrinsicWidth();
                        showData(mapList.get(1), width);
                        break;
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_ym);
        ApplicationShare.getCommonList().setupTheme(this);
        
        // Get the application shared parameter
        share = (ApplicationShare)getApplication();
        
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady gets it later, so mMap cannot be used within
        // onCreate.
        mapFragment.getMapAsync(this);
        
        base = (RecyclerView) findViewById(R.id.base);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        base.setLayoutManager(llm);
        
        mapList = share.getMemoList.getMemoItem().getMap();
        
        //初始化設定，地理位置
        //Traffic parameter initialize
        nowShowIndex = 1;
        // Tab 1, the map, starts selected, so the loop marks button 0 and no list is built until
        // tab 2 or 3 is tapped.
        allItems = new int[]{R.id.about01, R.id.about02, R.id.about03};
        showPageBtn = new ImageButton[allItems.length];
        for(int i = 0; i < showPageBtn.length; i++) {
            showPageBtn[i] = (ImageButton) findViewById(allItems[i]);
            showPageBtn[i].setOnClickListener(showPage);
            
            if(i == nowShowIndex - 1)showPageBtn[i].setSelected(true);
        }
            
        busInfoIB = (ImageButton) findViewById(R.id.busInfoIB);
        busInfoIB.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showBusInfo();
            }
        });
    }
    
    @Override
    protected void onResume(){
        share.cf.nslog("on resume");
        super.onResume();
        // When the shared state was stopped (isContinue false), it is restarted before the screen
        // is used again.
        if(!share.isContinue())share.restart();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Cleared each time the screen becomes visible; navigation paths set it again just before
        // leaving, which is how onPause tells a page change from leaving the app.
        share.setGotoNextPage(false);
        share.changeParent(getClass().getSimpleName(),this);
        share.cf.startLog("YOUR_LOG_API_KEY");
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        share.cf.nslog("pause");
        // Only with the flag clear are logging stopped and the shared state closed; a page change
        // leaves both running.
        if(!share.isGotoNextPage()){
            share.cf.stopLog();
            
            share.close();
        }
    }
    
    //返回功能選單
    public void returnToMenu(View v){
        backToMenu();
    }
    private void backToMenu(){
        share.setGotoNextPage(true);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        
        if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
            share.setGotoNextPage(true);
            backToMenu();
            // The superclass receives KEYCODE_0 instead of the back or home code for this press.
            keyCode=KeyEvent.KEYCODE_0;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onUserLeaveHint(){
        super.onUserLeaveHint();
        if(!share.isGotoNextPage()){//未轉頁而離開，將執行緒停止
            share.setContinue(false);
            share.removeHandle();
            // Result 1002 tells the calling activity, whose onActivityResult checks for it, to run
            // the same leave handling, so the whole stack unwinds.
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;

        // Position, title and address of the single marker come from the shared hospital map item.
        HospMapItem item = ApplicationShare.getCommonList().getHospMapItem();
        
        addMarker(item.getLatLng(), item.getTitle(), item.getAddress());
        
        // Animate the camera to the hospital with a zoom of 17.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(item.getLatLng(), 17);
        this.mMap.animateCamera(cu);
    }
    private void addMarker(LatLng latlng, String title, String address) {
        BitmapDescriptor bmd = BitmapDescriptorFactory.fromResource(R.mipmap.map01);
        
        MarkerOptions options = new MarkerOptions();
        options.position(latlng)
                .title(title)
                .snippet(address)
                .icon(bmd);
        
        mMap.addMarker(options);
    }
    /**
     * Each call installs a new adapter, so switching tabs rebuilds the list from the given
     * strings.
     */
    public void showData(ArrayList<String> data, int width){
        base.setAdapter(new MapTrafficAdapter(context, data, width));
    }
    private void showBusInfo() {
        // Set before starting BusMenu so the onPause that follows keeps the shared state open.
        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this, BusMenu.class);
        startActivityForResult(intent, 0);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that finished with 1002 triggers the same leave handling here, which passes the
        // code on while the flag is clear.
        if(resultCode == 1002)onUserLeaveHint();
    }
}
