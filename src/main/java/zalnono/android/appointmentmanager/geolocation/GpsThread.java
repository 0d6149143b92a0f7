package zalnono.android.appointmentmanager.geolocation;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Polls the listener every half second and posts to the handler a message whose data holds
 * "elapsedTime" (ms since start), "acquired" and, once acquired, "latitude" and "longitude". It
 * runs until setState(0), then removes the listener's location updates.
 */
public class GpsThread extends Thread {

    private final Handler mHandler;
    private final LocationManager mLocationManager;
    private final GpsLocationListener mLocationListener;
    private volatile int mState = 1;

    public GpsThread(Handler handler, LocationManager locationManager, GpsLocationListener locationListener) {
        mHandler = handler;
        mLocationManager = locationManager;
        mLocationListener = locationListener;
    }

    /**
     * 0 stops the thread; any other value keeps it running.
     */
    public void setState(int state) {
        mState = state;
    }

    @Override
    public void run() {
        long start = SystemClock.elapsedRealtime();
        while (mState != 0) {
            Location location = mLocationListener.getLocation();
            Bundle data = new Bundle();
            data.putInt("elapsedTime", (int) (SystemClock.elapsedRealtime() - start));
            data.putBoolean("acquired", location != null);
            if (location != null) {
                data.putDouble("latitude", location.getLatitude());
                data.putDouble("longitude", location.getLongitude());
            }
            Message message = mHandler.obtainMessage();
            message.setData(data);
            mHandler.sendMessage(message);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
        }
        mLocationManager.removeUpdates(mLocationListener);
    }
}
