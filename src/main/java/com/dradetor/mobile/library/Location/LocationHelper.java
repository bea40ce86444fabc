/*
 * A process-wide singleton that downloads clinic region definitions, registers a geofence for each
 * region, and passes on to observers the clinic the device is in. setContext must come first,
 * since it creates the GetLocation and supplies the context for geofencing; startToGetData then
 * runs getLocationFile on a single background thread. On HTTP 200 the JSON becomes a map from
 * region key to Region. Geofences are built from each region's center, and GetLocation receives
 * the map and this class's callback before updates start. Each GetLocation result goes through
 * notifyObservers, which stores it as the current clinicID and tells every observer.
 */
package com.dradetor.mobile.library.Location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;

import com.dradetor.mobile.library.data.Location.HospitalLocation;
import com.dradetor.mobile.library.data.Location.Region;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationHelper extends ViewModel {
    public interface Observer
    {
        void onLocationUpdated(String clinicID);
    }
    /**
     * The private constructor makes Share() the only way to reach the instance.
     */
    private LocationHelper()
    {

    }
    /**
     * Duplicates are allowed, so an observer added twice is called twice, and removeObserver
     * removes only one occurrence.
     */
    private final List<Observer> observers = new ArrayList<>();
    private Context context;
    private final static LocationHelper instance = new LocationHelper();
    public static LocationHelper Share()
    {
        return instance;
    }

    public void addObserver(Observer observer)
    {
        observers.add(observer);
        Log.d(getClass().getSimpleName(),"Observer add now count = "+observers.size());
    }
    public void removeObserver(Observer observer)
    {
        observers.remove(observer);
        Log.d(getClass().getSimpleName(),"Observer remove now count = "+observers.size());
    }
    private void notifyObservers(String clinicID)
    {
        // The value is stored before observers run, so getClinicID called inside an observer
        // already returns the new clinic.
        this.clinicID = clinicID;
        for (Observer observer: observers)
        {
            observer.onLocationUpdated(clinicID);
        }
    }

    private Map<String, Region> regions;
    /**
     * Stays "no", GetLocation's value for being in no region, until the first fix arrives.
     */
    private String clinicID = "no";
    public String getClinicID()
    {
        return this.clinicID;
    }

    /**
     * Must come before startToGetData; otherwise getLocation is null and the resulting exception
     * is caught in getLocationFile and only printed.
     */
    public void setContext(Context context) {
        this.context = context;
        this.getLocation = new GetLocation(context);
    }

    private GetLocation getLocation;

    /**
     * A single worker thread runs the downloads one after another when startToGetData is called
     * repeatedly.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public void startToGetData()
    {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getLocationFile();
            }

        };
        singleThreadExecutor.execute(task);
    }
    private void getLocationFile()
    {
        String url = "https://storage.example/team/clinic/location.json";
        try {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(url);
            taskParams.setTag(101);
            TaskReturn taskReturn = NetworkHelper.get(taskParams);
            // Any other status leaves regions unchanged and starts neither geofences nor location
            // updates.
            if(taskReturn.getResponseCode()== HttpURLConnection.HTTP_OK)
            {
                // TypeToken keeps the generic Map type so Gson can build Region values instead of
                // raw maps.
                Type type = new TypeToken<Map<String, Region>>(){}.getType();
                regions = new Gson().fromJson(taskReturn.getResponseMessage(), type);
                // Geofences come first; setCallBack must run before startLocationUpdates because
                // checkLocation needs both the map and the callback.
                addGeofence();
                getLocation.setCallBack(callback,regions);
                getLocation.startLocationUpdates();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Connects GetLocation results to this class's observers.
     */
    private final GetLocation.Callback callback = new GetLocation.Callback()
    {

        @Override
        public void changeClinic(String clinicID) {
            notifyObservers(clinicID);
        }
    };

    /**
     * Adds one geofence per region, using the region key as request id, so it must run after
     * regions has been loaded.
     */
    public void addGeofence()
    {
        for(String key:regions.keySet())
        {
            Region region = regions.get(key);
            addGeofence(key,region.getCenter());
        }
    }
    private void addGeofence(String clinicID,HospitalLocation location) {

        // The circle's radius in metres comes from the center point's distance field, and the
        // fence never expires.
        Geofence geofence = new Geofence.Builder()
                .setRequestId(clinicID)
                .setCircularRegion(location.getLatitude(), location.getLongitude(), location.getDistance())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();

        // 檢查位置權限
        PendingIntent geofencePendingIntent = getGeofencePendingIntent();
        // Without fine location permission the geofence is not added, and nothing is logged.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.getGeofencingClient(context).addGeofences(geofencingRequest, geofencePendingIntent)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            // 地理圍欄設置成功
                            Log.e(getClass().getSimpleName(), "onSuccess: create location "+clinicID);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // 處理錯誤
                            Log.e(getClass().getSimpleName(), "onFailure: create location "+clinicID);
                        }
                    });
        }
    }
    /**
     * The target is GeofenceBroadcastReceiver. FLAG_MUTABLE lets the geofencing service add the
     * event extras that GeofencingEvent.fromIntent reads. Because the request code and intent are
     * the same each time, every geofence shares one PendingIntent.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
    }
}
