/*
 * Follows the device's position through the fused location provider and reports which clinic
 * region, if any, it lies in. setCallBack must run before startLocationUpdates, because
 * checkLocation reads both the region map and the callback. startLocationUpdates registers
 * periodic high-accuracy updates on the main looper and also asks for a one-off current fix. Every
 * fix from either path goes through checkLocation, which passes the first matching region key, or
 * "no", to the callback. stopLocationUpdates removes the periodic listener.
 */
package com.dradetor.mobile.library.Location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.dradetor.mobile.library.data.Location.HospitalLocation;
import com.dradetor.mobile.library.data.Location.Region;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Map;

public class GetLocation {
    private final Context context;
    private final FusedLocationProviderClient fusedLocationClient;
    /**
     * Holds the latest periodic fix; it is only handed on to checkLocation.
     */
    private Location currentLocation;
    private Callback callback;
    private Map<String, Region> regions;
    /**
     * Overwritten on every checkLocation call with either a region key or "no".
     */
    private String clinicId;
    public GetLocation(Context context) {
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
   }

    /**
     * Must be called before any fix arrives, or checkLocation throws a NullPointerException on the
     * missing map or callback.
     */
    public void setCallBack(Callback callBack, Map<String, Region> regions1) {
        this.callback = callBack;
        this.regions = regions1;
    }

    public interface Callback {
        void changeClinic(String clinicID);
    }

    /**
     * Asks for updates about every 5 s, never faster than every 1 s, and only after a move of at
     * least 1 m.
     */
    private static final long UPDATE_INTERVAL_MS = 5000; // 更新間隔
    private static final long FASTEST_INTERVAL_MS = 1000; // 最快更新間隔
    private static final float MIN_DISTANCE_METERS = 1; // 最小距離變化（米）

    public void startLocationUpdates() {
        // 創建位置請求
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS)
                .setMinUpdateIntervalMillis(FASTEST_INTERVAL_MS)
                .setMinUpdateDistanceMeters(MIN_DISTANCE_METERS)
                .build();
        // With the main looper, locationCallback runs on the main thread, so changeClinic and the
        // observers behind it do too.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        // A one-shot fix means the first result does not have to wait for the first periodic
        // update; no cancellation token is passed.
        fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY,null)
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        // A null result means no fix was available; that is only logged and the
                        // callback is not called.
                        if (task.isSuccessful() && task.getResult() != null) {
                            Location location = task.getResult();
                            Log.d(getClass().getSimpleName(),"位置: " + location.getLatitude() + ", " + location.getLongitude());
                            // 在這裡使用位置信息
                            checkLocation(location);
                        } else {
                            Log.d(getClass().getSimpleName(),"無法取得目前位置");
                        }
                    }
                });
    }

    // 位置更新回調
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            // One result can hold several fixes; each is checked in order, so the callback fires
            // once per fix and the last one sets clinicId.
            for (Location location : locationResult.getLocations()) {
                if (location != null) {
                    // 處理位置更新
                    currentLocation = location;
                    checkLocation(currentLocation);
                }
            }
        }
    };
    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * A region matches when the distance to any of its around points, cut to whole metres, is
     * below that point's distance: 149.8 m becomes 149 and matches a 150 m limit, while 150.2 m
     * becomes 150 and does not. When regions overlap, the map's iteration order decides which key
     * wins.
     */
    public void checkLocation(Location location)
    {
        Log.d(getClass().getSimpleName(),String.format("Now Get %s",location.toString()));
        boolean findMap=false;
        for(String key:regions.keySet())
        {
            Region region = regions.get(key);
            for(HospitalLocation level:region.getAround())
            {
                Location tempLocation = new Location("target");
                tempLocation.setLatitude(level.getLatitude());
                tempLocation.setLongitude(level.getLongitude());
                float distance = location.distanceTo(tempLocation);
                Log.d(getClass().getSimpleName(),String.format("%s 距離(米):%d, %d", key, (int)distance,(int)level.getDistance()));
                if((int) distance < level.getDistance())
                {
                    findMap = true;
                    clinicId = key;
                    break;
                }
            }
            // Leaves the outer loop too, so the first match found is the one reported.
            if(findMap)
                break;
        }
        if(findMap==false)
        {
            // "no" marks a position outside every region and is also the value LocationHelper
            // starts with.
            clinicId="no";
        }
        // The callback fires on every fix, even when the clinic has not changed.
        callback.changeClinic(clinicId);
    }
}
