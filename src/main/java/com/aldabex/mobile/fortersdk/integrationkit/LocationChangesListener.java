package com.aldabex.mobile.fortersdk.integrationkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import core.tracking.mobile.sdk.engine.CrashReporter;

import com.aldabex.mobile.fortersdk.utils.DeviceUtils;

/**
 * A convenience implementation of the Android {@link LocationListener} which forwards
 * location changes to the SDK.
 * Note that you should unregister the listener once you no longer need it, as it is registered to a system service.
 */
public class LocationChangesListener implements LocationListener {

    private boolean providerEnabled = false;

    @SuppressLint("NewApi")
    private boolean hasLocationPermission(Context ctx) {
        // Up to API 22, location permissions are granted at install time, so no runtime check is
        // needed.
        if (DeviceUtils.getSdkInt() <= 22) {
            return true;
        }

        // Either fine or coarse location permission is enough to proceed.
        return ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Requests GPS location updates to the listener in terms of the provided frequency and distance.
     * Without location permission, or on a {@link SecurityException}, a permission denied event is sent instead.
     * @param ctx Context to get the location service by the system service API.
     * @param frequencySeconds How many seconds should we wait between updates.
     * @param distanceMeters What is the minimal distance in METERS between updates.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(Context ctx, int frequencySeconds, int distanceMeters) {
        try {
            if (!hasLocationPermission(ctx)) {
                AldabexHelper.sendPermissionDeniedEvent(ctx);
                return;
            }

            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            String provider = LocationManager.GPS_PROVIDER;
            // Seconds become milliseconds, so 30 becomes 30000.
            int milisecond=frequencySeconds*1000;
            // Only the GPS provider is registered, so fixes from other providers never reach this
            // listener.
            locationManager.requestLocationUpdates(provider, milisecond, distanceMeters, this);
            // Forwards the last known fix at once. It may be null when none exists yet.
            onLocationChanged(locationManager.getLastKnownLocation(provider));
        } catch (Exception ex) {
            Log.v("LocationChangesListener", "Failed to register for location update events.." +
                    " Exception: " + ex);
            // Only a SecurityException produces a permission denied event. Other failures are just
            // logged.
            if (ex instanceof SecurityException) {
                AldabexHelper.sendPermissionDeniedEvent(ctx);
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        CrashReporter.getInstance().updateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        providerEnabled = true;
    }

    @Override
    public void onProviderDisabled(String provider) {
        providerEnabled = false;
    }
}
