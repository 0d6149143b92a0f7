package zalnono.android.appointmentmanager.geolocation;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Gets one location from the network provider: the last known one at once if there is one,
 * otherwise the first update. Without location permission or provider the listener gets null.
 */
public class LocationService implements LocationListener {

    private LocationManager mLocationManager;
    private LocationResultListener mListener;

    public void getLocation(Activity activity, LocationResultListener listener) {
        mListener = listener;
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                listener.onLocationResultAvailable(last);
            } else {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            listener.onLocationResultAvailable(null);
        }
    }

    /**
     * Stops waiting for an update; safe to call at any time.
     */
    public void stop() {
        if (mLocationManager != null) mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        stop();
        mListener.onLocationResultAvailable(location);
    }

    // Abstract before API 30 (minSdk is 21), so they are implemented as no-ops.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
