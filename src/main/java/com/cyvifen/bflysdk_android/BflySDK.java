package com.cyvifen.bflysdk_android;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class BflySDK {
    // Location update interval, in seconds
    public static final int UPDATE_INTERVAL_IN_SECONDS = 15;
    // Milliseconds per second - for calculations
    private static final int MILLISECONDS_PER_SECOND = 1000;
    // Location update interval, in milliseconds
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    // The fastest update frequency, in milliseconds
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * 5;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 5;
    private static float SMALLEST_DISPLACEMENT_METERS = 20;
    protected static Location mLocation;
    public static String DEVICE_ID;
    protected static Context mContext;
    protected static BflyCallbackInterface mCallback;
    // provides access to location API
    private static LocationClient mLocationClient;
    private static LocationRequest mLocationRequest;
    private static LocationHelper locationHelper;
    /** Set once the sender has confirmed the current match */
    public static boolean hasSenderConfirm;
    private static GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnected(Bundle intent) {
            try {
                mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
            } catch (Exception e) {
                e.printStackTrace();
                mLocationClient.connect();
            }
        }
    };
    private static GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }
    };
    private static LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BflySDK.mLocation = location;
        }
    };

    /**
     * Initialize the SDK. Must be called before calling any other methods
     *
     * @param context
     * @param callback
     */
    public static void initialize(Context context, BflyCallbackInterface callback) {
        DEVICE_ID = BflySDKUtils.getDeviceId(context);
        mContext = context;
        mCallback = callback;
        if (servicesAvailable()) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setSmallestDisplacement(SMALLEST_DISPLACEMENT_METERS);
            mLocationRequest.setInterval(UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationClient = new LocationClient(mContext, mConnectionCallbacks, mConnectionFailedListener);
            mLocationClient.connect();
        } else {
            LocationHelper.LocationNotifier mLocationNotifier = new LocationHelper.LocationNotifier() {
                @Override
                public void onLocationTimeout() {
                    mCallback.onErrorEvent(Consts.LOCATION_TIMEOUT);
                }

                @Override
                public void onLocationFinalize(Location lastUserLocation) {
                    mLocation = lastUserLocation;
                }
            };
            locationHelper = new LocationHelper(mContext, mLocationNotifier);
            locationHelper.requestLocationUpdate();
        }
    }

    /**
     * Stops all location listeners, but does not destroy the location class
     */
    public static void stop() {
        if (!servicesAvailable() && locationHelper != null)
            locationHelper.disableLocalization();
        if (servicesAvailable() && mLocationClient != null && mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(mLocationListener);
            mLocationClient.disconnect();
        }
    }

    /**
     * Checks if the BflySDK class has obtained location information from the device
     *
     * @return boolean
     */
    public static boolean isLocationAvailable() {
        return mLocation != null;
    }

    /**
     * Destroys the SDK and frees all resources
     */
    public static void destroy() {
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
        if (mLocationClient != null && mLocationListener != null && mLocationClient.isConnected()) {
            mLocationClient.removeLocationUpdates(mLocationListener);
        }
        hasSenderConfirm = false;
        DEVICE_ID = null;
        mLocation = null;
        if (locationHelper != null) {
            locationHelper.disableLocalization();
        }
        locationHelper = null;
        mLocationClient = null;
        mLocationRequest = null;
    }


    private static String getUniqueRequestId() {
        return "B" + System.currentTimeMillis();
    }


    /**
     * Restarts the location service.
     */
    public static void restartLocationService() {
        if (servicesAvailable()) mLocationClient.connect();
        else
            if (locationHelper != null) locationHelper.requestLocationUpdate();
    }

    /**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private static boolean servicesAvailable() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        return ConnectionResult.SUCCESS == resultCode;
    }

    /**
     * Initialize the send process
     *
     * @throws Exception If location not acquired
     */
    public static void senderPair() throws Exception {
        hasSenderConfirm = false;
        currentRequestID = getUniqueRequestId();
        BflyData parameters = new BflyData();
        parameters.requestId = BflySDK.currentRequestID;
        if (!isLocationAvailable()) {
            throw new Exception("Location not available");
        }
        new PairingDeviceAsyncTask(mContext, Consts.ACTIONS.SEND, parameters, mCallback).execute();
    }


    /**
     * Initialize the receive process
     *
     * @throws Exception If location not acquired
     */
    public static void receiverPair() throws Exception {
        currentRequestID = getUniqueRequestId();
        BflyData parameters = new BflyData();
        parameters.requestId = BflySDK.currentRequestID;
        if (!isLocationAvailable()) {
            throw new Exception("Location not available");
        }
        new PairingDeviceAsyncTask(mContext, Consts.ACTIONS.RECEIVE, parameters, mCallback).execute();
    }

    /**
     * Request ID of the current send or receive process
     */
    public static String currentRequestID;

    /**
     * Confirms the current match
     *
     * @param parameters
     */
    public static void senderConfirm(BflyData parameters) {
        hasSenderConfirm = true;
        parameters.requestId = BflySDK.currentRequestID;
        if (isLocationAvailable()) {
            new PairingDeviceAsyncTask(mContext, Consts.ACTIONS.SCONFIRM, parameters, mCallback).execute();
        }
    }
}
