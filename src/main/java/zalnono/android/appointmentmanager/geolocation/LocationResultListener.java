package zalnono.android.appointmentmanager.geolocation;

import android.location.Location;

/**
 * Receives the location found by LocationService; the location may be null when none could be
 * obtained.
 */
public interface LocationResultListener {
    void onLocationResultAvailable(Location location);
}
