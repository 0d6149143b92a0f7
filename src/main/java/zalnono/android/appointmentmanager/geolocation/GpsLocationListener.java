package zalnono.android.appointmentmanager.geolocation;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the latest location the provider reports, for GpsThread to poll.
 */
public class GpsLocationListener implements LocationListener {

    private volatile Location mLocation;

    Location getLocation() {
        return mLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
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
