package com.cyvifen.bflysdk_android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * Utility class used to retrieve the location of the current device
 *
 */
public class LocationHelper {

    private static final int ACCURACY_THRESHOLD = 50;
    private static final String GPS = LocationManager.GPS_PROVIDER;
    private static final String NETWORK = LocationManager.NETWORK_PROVIDER;
    /**
     * Age difference in milliseconds after which a location reading
     * is considered significantly newer or older than the current one.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    public static long timeOfLocationReading = 0;
    // How much the device must travel between updates, in meters
    public static float minDistance = 20;
    /**
     * The default waiting time for location lookups
     */
    public static final long DEFAULT_WAITING_TIME = 15000L;
    public Location userLocation = null;
    /**
     * The application's context
     */
    public Context context;
    public LocationManager locationManager;
    /**
     * The interface which receives result from this location service
     */
    public LocationNotifier locationNotifier;
    /**
     * Used to check if the GPS is turned on
     */
    boolean gps_enabled = false;
    /**
     * Used to check if the NETWORK service is turned on
     */
    boolean network_enabled = false;

    /**
     * A LocationListener used to check for
     * new information from NETWORK
     */
    LocationListener networkLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            onLocationUpdate(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * A LocationListener used to check for
     * new information from GPS
     */
    LocationListener GPSLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            onLocationUpdate(location);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * The time in milliseconds after which the listeners are stopped
     */
    private long waitingTime;
    /**
     * A Handler to be notified once the {@LocationHelper#waitingTime} has reached
     */
    private Handler handler;
    /**
     * A Runnable executed at the end of the handler to stop the location
     * listeners
     */
    Runnable CancleLocationListeners = new Runnable() {
        public void run() {
            locationNotifier.onLocationTimeout();
            disableLocalization();
        }
    };

    /**
     * Creates a new instance of LocationHelper
     *
     * @param context          The parent context
     * @param locaionNotifier  The listener to be notified of the result
     * @param waitingTimeAtMax The amount of time to wait for a location update
     */
    public LocationHelper(Context context, LocationNotifier locaionNotifier, long waitingTimeAtMax) {
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        locationNotifier = locaionNotifier;
        this.context = context;
        this.waitingTime = waitingTimeAtMax;
        handler = new Handler();
    }

    /**
     * Creates a new instance of LocationHelper using
     * the default waiting time
     *
     * @param context         The parent context
     * @param locaionNotifier The listener to be notified of the result
     */
    public LocationHelper(Context context, LocationNotifier locaionNotifier) {
        this(context, locaionNotifier, DEFAULT_WAITING_TIME);
    }

    /**
     * Starts location updates from the enabled providers.
     * Returns false if no provider is enabled.
     */
    public boolean requestLocationUpdate() {
        network_enabled = locationManager.isProviderEnabled(NETWORK);
        gps_enabled = locationManager.isProviderEnabled(GPS);
        boolean result = true;
        if (network_enabled || gps_enabled) {
            if (gps_enabled)
                locationManager.requestLocationUpdates(GPS, 0,
                        LocationHelper.minDistance, GPSLocationListener);
            if (network_enabled)
                locationManager.requestLocationUpdates(NETWORK, 0,
                        LocationHelper.minDistance, networkLocationListener);
            handler.postDelayed(CancleLocationListeners, waitingTime);
        } else result = false;
        return result;
    }

    /**
     * Stops all location service listeners
     */
    public void disableLocalization() {
        locationManager.removeUpdates(networkLocationListener);
        locationManager.removeUpdates(GPSLocationListener);
        handler.removeCallbacks(CancleLocationListeners);
    }

    private synchronized void onLocationUpdate(Location location) {
        userLocation = location;
        if (userLocation.hasAccuracy() && userLocation.getAccuracy() < ACCURACY_THRESHOLD) {
            locationNotifier.onLocationFinalize(userLocation);
            // you can not stop listeners until you have a precision you can accept
            disableLocalization();
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location The new Location that you want to evaluate
     */
    protected boolean isBetterLocation(Location location) {
        // A new Location is better than no Location
        if (userLocation == null)
            return true;
        // If new Location is null, reject immediately
        if (location == null) {
            Log.d(" testing", " testing location is null ");
            return false;
        }
        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - userLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer)
            return true;
            // If the new location is more than two minutes older, it must be worse
        else if (isSignificantlyOlder)
            return false;
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - userLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                userLocation.getProvider());
        // Determine location quality using a combination of timeliness and accuracy
        return isMoreAccurate ? true
                : isNewer && !isLessAccurate ? true
                : isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null)
            return provider2 == null;
        return provider1.equals(provider2);
    }

    /**
     * Interface used to notify listeners of location
     * updates, timeouts, etc
     *
     */
    public interface LocationNotifier {

        public void onLocationFinalize(Location lastUserLocation);

        /**
         * Timeout threshold reached
         */
        public void onLocationTimeout();
    }

}
