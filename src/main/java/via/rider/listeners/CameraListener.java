/*
 * Callbacks for map camera movement with its new position, for rider location updates, and for the
 * camera coming to rest.
 */
package via.rider.listeners;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;

import via.rider.model.RiderLocation;

/**
 * Listener to map camera updates
 */
public interface CameraListener {
    void onCameraMove(@NonNull final CameraPosition position);
    void onLocationUpdate(final RiderLocation location);
    void onCameraIdle();
}
