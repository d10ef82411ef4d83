package via.rider.util;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationServices;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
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

    /** Gets the current position; null when there is none. */
    public interface LatLngCallback {
        void onLatLng(com.google.android.gms.maps.model.LatLng latLng);
    }

    public void getCurrentLatLng(LatLngCallback callback) {
        requestLocation(location -> callback.onLatLng(location == null ? null
                : new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude())));
    }

    private final Set<Runnable> periodicTasks = ConcurrentHashMap.newKeySet();

    /** Runs the task on the main thread now and then every periodMillis until cancelled; returns its handle. */
    public Object schedulePeriodic(Runnable task, long periodMillis) {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable[] repeat = new Runnable[1];
        repeat[0] = () -> {
            if (periodicTasks.contains(repeat[0])) {
                task.run();
                handler.postDelayed(repeat[0], periodMillis);
            }
        };
        periodicTasks.add(repeat[0]);
        handler.post(repeat[0]);
        return repeat[0];
    }

    /** Stops a task started by schedulePeriodic; an unknown or null handle is ignored. */
    public void cancel(Object handle) {
        if (handle != null) {
            periodicTasks.remove(handle);
        }
    }

    /** True while a periodic task (e.g. the map's location updates) is scheduled. */
    public boolean isRunning() {
        return !periodicTasks.isEmpty();
    }

    private final java.util.Map<com.google.android.gms.location.LocationCallback, Object> updates = new ConcurrentHashMap<>();

    /** Sends the device location to the listener every intervalMillis, until removeLocationUpdates. */
    public com.google.android.gms.location.LocationCallback requestLocationUpdates(
            via.rider.controllers.map.LocationController.LocationListener listener, long intervalMillis) {
        com.google.android.gms.location.LocationCallback callback = new com.google.android.gms.location.LocationCallback() {
        };
        updates.put(callback, schedulePeriodic(() -> requestLocation(location -> {
            if (location != null) {
                listener.onLocationChanged(location);
            }
        }), intervalMillis));
        return callback;
    }

    /** Stops the updates of requestLocationUpdates; false when the callback has none running. */
    public boolean removeLocationUpdates(com.google.android.gms.location.LocationCallback callback) {
        Object handle = callback == null ? null : updates.remove(callback);
        cancel(handle);
        return handle != null;
    }
}
