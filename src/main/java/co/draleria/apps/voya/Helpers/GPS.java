/*
 * Wraps the fused location provider as one shared instance. startLocationUpdates first checks the
 * device location settings for a high-accuracy one-second request, then subscribes
 * locationCallback on the main looper if both location permissions are held. Each fix is copied
 * into lastLocation and sent to the location and event listeners, while settings results and
 * availability changes update isActivated and go to the status and event listeners. When a
 * near-course listener is set, a fix more than 1000 m from the last searched spot starts a REST
 * lookup, and the first course it returns is reported once per title. getHeight is a separate
 * static lookup of the nearest stored height in a database.
 */
package co.draleria.apps.voya.Helpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.HTTP.REST;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class GPS
{
    public static final String TAG = "GPS";

    public interface OnLocationListener
    {
        void onUpdate(Location location);
    }

    public interface OnStatusListener
    {
        void onUpdate(boolean isActivated);
    }

    public interface OnEventListener
    {
        void onUpdate(boolean isActivated, Location location);
    }

    public interface OnDetectNearGcListener
    {
        void onDetect(Course course);
    }

    /**
     * Both getInstance and the constructor set this, so constructing a second GPS directly makes
     * it the one getInstance returns.
     */
    static GPS instance;
    /**
     * Creates the shared instance on first use; once one exists, the context passed to later calls
     * is ignored.
     */
    public static GPS getInstance(Context context)
    {
        if(instance == null) {
            instance = new GPS(context);
        }
        return instance;
    }

    /**
     * Dispatch iterates these lists directly. The add methods skip duplicates by equals, so a
     * listener registered twice still gets one call per event.
     */
    private final List<OnLocationListener> locationListeners = new ArrayList<>();
    private final List<OnStatusListener> statusListeners = new ArrayList<>();
    private final List<OnEventListener> eventListeners = new ArrayList<>();
    private final SettingsClient settingsClient;
    private final FusedLocationProviderClient fusedLocationProviderClient;
    private final Context context;
    /**
     * False until the settings check succeeds; after that it follows the provider's availability
     * reports.
     */
    private boolean isActivated = false;
    /**
     * Copy of the newest fix; null until the first result arrives, so event listeners can receive
     * null.
     */
    private Location lastLocation;
    /**
     * Spot of the last near-course search; null forces a search on the next fix.
     */
    private Location lastSearchingLocation;
    private OnDetectNearGcListener onDetectNearGcListener;
    /**
     * Titles already reported. The list only grows, so each title fires the detect listener at
     * most once per instance.
     */
    private final List<String> ignoreList = new ArrayList<>();

    public GPS(Context context) {
        // Only the application context is kept, so holding the singleton does not keep an Activity
        // alive.
        this.context = context.getApplicationContext();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        settingsClient = LocationServices.getSettingsClient(context);
        instance = this;
    }

    public void addOnLocationListener(OnLocationListener listener) {
        if(!locationListeners.contains(listener))
            locationListeners.add(listener);
    }

    public void removeOnLocationListener(OnLocationListener listener) {
        locationListeners.remove(listener);
    }

    public void addOnStatusListener(OnStatusListener listener) {
        if(!statusListeners.contains(listener))
            statusListeners.add(listener);
    }

    public void removeOnStatusListener(OnStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addOnEventListener(OnEventListener listener) {
        if(!eventListeners.contains(listener))
            eventListeners.add(listener);
    }

    public void removeOnEventListener(OnEventListener listener) {
        eventListeners.remove(listener);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Interval of 1000 ms at high accuracy. The same request object is used for the settings
        // check and for the subscription, so both describe the same request.
        LocationRequest locationRequest = new LocationRequest.Builder (1000)
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .build();
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();

        // The check runs asynchronously. Both outcomes notify the status and event listeners with
        // the new flag and the last known fix.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);
        task.addOnSuccessListener(locationSettingsResponse -> {
            Log.d(TAG, "GPS Setting succeed: " + locationSettingsResponse.toString());
            isActivated = true;
            for(OnStatusListener listener : statusListeners) {
                listener.onUpdate(isActivated);
            }
            for(OnEventListener listener : eventListeners) {
                listener.onUpdate(isActivated, lastLocation);
            }

            // The settings check can pass while permissions are missing; in that case isActivated
            // is already true but no updates are requested.
            if(checkPermission()) {
                fusedLocationProviderClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        Looper.getMainLooper()
                );
            } else {
                Log.d(TAG, "Location Permission is not granted");
            }
        });
        task.addOnFailureListener(e -> {
            Log.d(TAG, "GPS Setting Failed: " + e);
            isActivated = false;
            for(OnStatusListener listener : statusListeners) {
                listener.onUpdate(isActivated);
            }
            for(OnEventListener listener : eventListeners) {
                listener.onUpdate(isActivated, lastLocation);
            }
        });
    }

    public void stopLocationUpdates() {
        // Neither changes isActivated nor notifies any listener.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

    @SuppressLint("MissingPermission")
    private boolean checkPermission() {
        int fine = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Fine and coarse permission must both be granted; either one alone gives false.
        return fine == PackageManager.PERMISSION_GRANTED && coarse == PackageManager.PERMISSION_GRANTED;
    }

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            // A batch can hold several fixes. They are dispatched in order, so lastLocation ends
            // as the last one in the batch.
            for(Location location : locationResult.getLocations()) {
                // The fix is copied, so listeners and the later distance checks work on a Location
                // object separate from the provider's.
                lastLocation = new Location(location);
                for(OnLocationListener listener : locationListeners) {
                    listener.onUpdate(lastLocation);
                }
                for(OnEventListener listener : eventListeners) {
                    listener.onUpdate(isActivated, lastLocation);
                }

                // With no detect listener, break leaves the loop, so only the first fix of a batch
                // reaches the listeners.
                if(onDetectNearGcListener == null){
                    break;
                }
                // A search runs on the first fix and then only after moving more than 1000 m from
                // the last searched spot. For example, a fix 1200 m away searches and one 800 m
                // away does not.
                if(lastSearchingLocation == null ||
                        (lastLocation.distanceTo(lastSearchingLocation) > 1000)) {
                    REST.getNearGcByLocation(context, lastLocation.getLatitude(), lastLocation.getLongitude(), list -> {
                        // The new search spot is lastLocation as it is when the response arrives,
                        // not the fix that started the request.
                        lastSearchingLocation = new Location(lastLocation);
                        if(list.size() > 0) {
                            Course course = list.get(0);
                            Log.d(TAG, String.format("Detected Near Course Count: %d / First GcTitle : %s", list.size(), course.title));
                            // Only the first course of the result is considered, and each title is
                            // reported at most once for the life of this instance. The listener may
                            // have been cleared while the request was in flight.
                            if(onDetectNearGcListener != null && !ignoreList.contains(course.title)) {
                                ignoreList.add(course.title);
                                onDetectNearGcListener.onDetect(course);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
            Log.d(TAG, "locationAvailability : " + locationAvailability.isLocationAvailable());
            // Availability overrides the flag set by the settings check, so the status can change
            // while updates continue.
            isActivated = locationAvailability.isLocationAvailable();
            for(OnStatusListener listener : statusListeners) {
                listener.onUpdate(isActivated);
            }
            for(OnEventListener listener : eventListeners) {
                listener.onUpdate(isActivated, lastLocation);
            }
        }
    };

    /**
     * Returns the height of the stored row nearest to (fLat, fLon) inside a box of ±5e-6 in lat
     * and ±1e-5 in lon, ranked by squared raw coordinate differences. For example, with rows at
     * lat offsets 1e-6 and 3e-6 and the same lon, the first row wins. Returns 0 when no row falls
     * inside the box, which looks the same as a stored height of 0.
     */
    public static float getHeight(SQLiteDatabase db, double fLat, double fLon) {
        double margin = 5e-6;
        float height = 0;
        double minDistanceSquared = Double.MAX_VALUE;
        Cursor cursor = db.rawQuery("SELECT lat, lon, height FROM xyz " +
                "WHERE lat BETWEEN ? AND ? " +
                "  AND lon BETWEEN ? AND ?",
                new String[]{String.valueOf(fLat - margin), String.valueOf(fLat + margin), String.valueOf(fLon - margin * 2), String.valueOf(fLon + margin * 2)});

        while (cursor.moveToNext()) {
            double lat = cursor.getDouble(0);
            double lon = cursor.getDouble(1);
            float h = cursor.getFloat(2);

            double dx = lat - fLat;
            double dy = lon - fLon;
            double distanceSquared = dx * dx + dy * dy;

            // The strict comparison keeps the earlier row when two rows are equally near.
            if (distanceSquared < minDistanceSquared) {
                minDistanceSquared = distanceSquared;
                height = h;
            }
        }

        cursor.close();
        return height;
    }

    public boolean getActivation() {
        return this.isActivated;
    }

    public Location getLastLocation() {
        return this.lastLocation;
    }

    public void setOnDetectNearGcListener(OnDetectNearGcListener listener) {
        this.onDetectNearGcListener = listener;
    }
}
