package via.rider.util;

import android.annotation.SuppressLint;
import android.location.Location;

import com.google.android.gms.location.LocationServices;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.CoordinatePair;

/** Background work of the app and its access to the device location (the fused location client). */
public class BackgroundExecutor {

    private static final Logger logger = Logger.forClass(BackgroundExecutor.class);
    private static BackgroundExecutor instance;

    /** Gets the device location; null when there is none. */
    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    /** Runs with the coordinates once the location client is connected. */
    public interface ConnectionCallback {
        void onConnected(CoordinatePair coordinates);
    }

    /** Lets exactly one of several answers (a location or a timeout) through. */
    public static class Monitor {
        private final AtomicBoolean done = new AtomicBoolean();

        public boolean isDone() {
            return done.get();
        }

        /** True for the first caller only. */
        public boolean finish() {
            return done.compareAndSet(false, true);
        }
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Location lastLocation;

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /** The last location this executor received; null before the first. */
    public Location getLastLocation() {
        return lastLocation;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(LocationCallback callback) {
        try {
            LocationServices.getFusedLocationProviderClient(ViaRiderApplication.getInstance()).getLastLocation()
                    .addOnCompleteListener(task -> {
                        Location location = task.isSuccessful() ? task.getResult() : null;
                        if (location != null) {
                            lastLocation = location;
                        }
                        callback.onLocationReceived(location);
                    });
        } catch (SecurityException e) {
            logger.error("No location permission", e);
            callback.onLocationReceived(null);
        }
    }

    /** Hands the current location's coordinates (null when there is none) to the callback. */
    public void execute(ConnectionCallback callback) {
        requestLocation(location -> callback.onConnected(location == null ? null
                : new CoordinatePair(location.getLatitude(), location.getLongitude())));
    }

    public void getCurrentLocation(LocationCallback callback) {
        requestLocation(callback);
    }

    private final java.util.Map<com.google.android.gms.location.LocationCallback, Runnable> updates = new java.util.HashMap<>();
    private android.os.Handler updateHandler;

    /** Sends the device location to the listener every intervalMillis, until removeLocationUpdates. */
    public synchronized com.google.android.gms.location.LocationCallback requestLocationUpdates(
            via.rider.controllers.map.LocationController.LocationListener listener, long intervalMillis) {
        if (updateHandler == null) {
            updateHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        }
        com.google.android.gms.location.LocationCallback callback = new com.google.android.gms.location.LocationCallback() {
        };
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                requestLocation(location -> {
                    if (location != null) {
                        listener.onLocationChanged(location);
                    }
                });
                updateHandler.postDelayed(this, intervalMillis);
            }
        };
        updates.put(callback, poll);
        updateHandler.post(poll);
        return callback;
    }

    /** Stops the updates of requestLocationUpdates; false when the callback has none running. */
    public synchronized boolean removeLocationUpdates(com.google.android.gms.location.LocationCallback callback) {
        Runnable poll = updates.remove(callback);
        if (poll == null) {
            return false;
        }
        updateHandler.removeCallbacks(poll);
        return true;
    }
}
