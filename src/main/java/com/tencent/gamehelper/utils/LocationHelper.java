/*
 * requestLocation settles its outcome in a fixed order. It first checks the location service and
 * the permissions, then looks for a cached fix from the network provider and then from GPS.
 * Failing that, it starts a live single update and races it against a timeout. The live update and
 * the timeout both run on the main looper through the same per-request handler, so whichever runs
 * first cancels the other.
 */
package com.tencent.gamehelper.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * One location fix for the caller: the last known network or GPS location when there is one,
 * else a single update; no permission, no provider or no fix within 15 s is a failure. The
 * callback runs on the main thread, once.
 */
public class LocationHelper {
    /**
     * Milliseconds before the pending single update is cancelled and failure is reported.
     */
    private static final long TIMEOUT = 15000;

    public interface LocationCallback {
        void onLocationSuccess(double latitude, double longitude);

        void onLocationFailed();
    }

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    public void requestLocation(final LocationCallback callback) {
        // A new handler per request, so removeCallbacksAndMessages in the listener clears only
        // this request's timeout.
        final Handler handler = new Handler(Looper.getMainLooper());
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either fine or coarse permission is enough to go on. A SecurityException thrown by the
        // provider calls below is still caught.
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (manager == null || !permitted) {
            // Failure is posted, not called directly, so the callback never runs inside
            // requestLocation itself.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationFailed();
                }
            });
            return;
        }
        try {
            // Network is tried before GPS. The first enabled provider with a cached fix wins,
            // whatever its age.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                final Location last = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
                if (last != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLocationSuccess(last.getLatitude(), last.getLongitude());
                        }
                    });
                    return;
                }
            }
            // No cached fix: the same preference picks the provider for a live update. The result
            // is null when both providers are off.
            String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocationFailed();
                    }
                });
                return;
            }
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Removes the pending timeout first, so failure cannot follow a success.
                    handler.removeCallbacksAndMessages(null);
                    manager.removeUpdates(this);
                    callback.onLocationSuccess(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            // Updates are delivered on the main looper, so onLocationChanged runs on the main
            // thread.
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            // If no fix arrives within TIMEOUT, this stops the update request and reports failure.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manager.removeUpdates(listener);
                    callback.onLocationFailed();
                }
            }, TIMEOUT);
        } catch (SecurityException e) {
            // The provider calls can throw when a needed permission is not granted. That case is
            // reported as a failure.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationFailed();
                }
            });
        }
    }
}
