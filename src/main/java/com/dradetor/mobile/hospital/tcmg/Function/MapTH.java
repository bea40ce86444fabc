/*
 * Shows the hospital location screen with three tab buttons. Tab 1 shows a Google map with one
 * marker at the hospital; tabs 2 and 3 hide the map and list images from the first and second memo
 * map lists, and tab 2 also shows a button that opens BusMenu. The lifecycle methods share state
 * through ApplicationShare: gotoNextPage is set before any intended navigation, so onPause and
 * onUserLeaveHint can tell leaving the app apart from moving between screens. A result code of
 * 1002 is passed back through this screen, so leaving the app from a child screen also closes this
 * one.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class MapTH extends CommonFunctionCallBackMapActivity
        implements OnMapReadyCallback {
    private final Context context = this;
    private ApplicationShare share;
    /**
     * Entry 0 feeds tab 2 and entry 1 feeds tab 3; each inner list holds image filenames.
     */
    private ArrayList<ArrayList<String>> mapList;
    private RecyclerView base;
    private int[] allItems;
    /**
     * 1-based tab number matching the button tags; allItems[nowShowIndex - 1] is the selected
     * button.
     */
    private int nowShowIndex;
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private ImageButton busInfoIB;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_th);
        ApplicationShare.getCommonList().setupTheme(this);

        share = (ApplicationShare) getApplication();
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The marker and camera are set later in onMapReady; mMap stays null until then.
        mapFragment.getMapAsync(this);
        base = findViewById(R.id.base);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setOrientation(LinearLayoutManager.VERTICAL);
        base.setLayoutManager(layout);
        mapList = share.getMemoList.getMemoItem().getMap();
        nowShowIndex = 1;
        allItems = new int[]{R.id.about01, R.id.about02, R.id.about03};
        ImageButton btn;
        for (int i = 0; i < allItems.length; i++) {
            btn = findViewById(allItems[i]);
            btn.setOnClickListener(showPage);
            if (i == (nowShowIndex - 1))
                btn.setSelected(true);

        }
        busInfoIB = (ImageButton) findViewById(R.id.busInfoIB);
        busInfoIB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showBusInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // If the shared state was marked not to continue, it is restarted when the screen comes
        // back.
        if (!share.isContinue())
            share.restart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on every start, so a later pause that no intended navigation came before is
        // treated as leaving the app.
        share.setGotoNextPage(false);
        share.changeParent(this.getClass().getSimpleName(), this);
        share.cf.startLog("YOUR_LOG_API_KEY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Only an unplanned pause stops logging and closes the shared state; backToMenu and
        // showBusInfo set the flag first to avoid this.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View v) {
        backToMenu();
    }

    /**
     * Sets gotoNextPage before finish so the onPause that follows keeps the shared state open.
     */
    private void backToMenu() {
        share.setGotoNextPage(true);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both end the screen the same way as the return button.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu(); //直接呼叫backToMenu結束這個activity
            keyCode = 7;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through a system action with no intended navigation ends the session: continue
        // is cleared, the handle removed, and result 1002 returned so the calling screen can react
        // the same way.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    private View.OnClickListener showPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton btn;
            int tag = Integer.parseInt(v.getTag().toString());
            // Tapping the current tab again does nothing.
            if (nowShowIndex != tag) {
                // The old button is found through nowShowIndex, so it is deselected before
                // nowShowIndex changes.
                btn = findViewById(allItems[nowShowIndex - 1]);
                btn.setSelected(false);
                nowShowIndex = Integer.parseInt(v.getTag().toString());
                btn = (ImageButton) v;
                btn.setSelected(true);
                int index = Integer.parseInt(v.getTag().toString());
                switch (index) {
                    case 1:
                        // Tab 1 shows only the map; the image list and the bus button are hidden.
                        mapFragment.getView().setVisibility(View.VISIBLE);
                        base.setVisibility(View.GONE);
                        busInfoIB.setVisibility(View.GONE);
                        break;
                    case 2:
                        mapFragment.getView().setVisibility(View.GONE);
                        base.setVisibility(View.VISIBLE);
                        busInfoIB.setVisibility(View.VISIBLE);
                        // The intrinsic width of a bundled map image sets the width for every
                        // image in the list. Tab 2 uses mapList entry 0, so the memo map list
                        // needs at least one entry.
                        Resources res = context.getResources();
                        BitmapDrawable bitMap = (BitmapDrawable) res.getDrawable(R.mipmap.mapzl02);
                        int picWidth = bitMap.getIntrinsicWidth();
                        showData(mapList.get(0), picWidth);
                        break;
                    case 3:
                        mapFragment.getView().setVisibility(View.GONE);
                        base.setVisibility(View.VISIBLE);
                        busInfoIB.setVisibility(View.GONE);
                        Resources res3 = context.getResources();
                        BitmapDrawable bitMap3 = (BitmapDrawable) res3.getDrawable(R.mipmap.mapzl0301);
                        int picWidth3 = bitMap3.getIntrinsicWidth();
                        // Tab 3 uses entry 1, so the memo map list needs at least two entries.
                        showData(mapList.get(1), picWidth3);
                        break;
                }

            }
        }
    };


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Here a marker is added at the hospital's location and the camera zooms to it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        HospMapItem hospMapItem = ApplicationShare.getCommonList().getHospMapItem();
        this.addMarker(hospMapItem.getLatLng(), hospMapItem.getTitle(), hospMapItem.getAddress());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(hospMapItem.getLatLng(), 17f);
        mMap.animateCamera(cameraUpdate);
    }

    /**
     * Uses mMap, so it only works after onMapReady has stored the map.
     */
    private void addMarker(LatLng location, String title, String info) {
        BitmapDescriptor myPic = BitmapDescriptorFactory.fromResource(R.mipmap.map01);
        MarkerOptions markerOpt = new MarkerOptions();
        markerOpt.position(location).title(title).snippet(info).icon(myPic);
        mMap.addMarker(markerOpt);
    }

    /**
     * Each call installs a new adapter, so switching between tabs 2 and 3 reloads the images.
     */
    public void showData(ArrayList<String> picArray, int picWidth) {
        MapTrafficAdapter adapter = new MapTrafficAdapter(context, picArray, picWidth);
        base.setAdapter(adapter);

    }

    private void showBusInfo() {
        // Marks the navigation as intended before starting BusMenu, so the onPause that follows
        // here doesn't close the shared state.
        share.setGotoNextPage(true);
        Intent i = new Intent();
        i.setClass(this, BusMenu.class);
        startActivityForResult(i, 0);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 from BusMenu means the user left the app there. onUserLeaveHint then finishes this
        // screen and returns 1002 further back, but only if gotoNextPage is false at that point.
        if (resultCode == 1002) {
            onUserLeaveHint();
        }
    }
}
