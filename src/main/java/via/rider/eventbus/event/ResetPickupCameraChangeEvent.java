/*
 * Reports a pickup camera step: one of three Type values, a LatLng, and a flag saying whether the
 * camera should move, all fixed in the constructor. The LatLng is stored as given, nothing here
 * rejects a null one, and nothing ties the position to the type.
 */
package via.rider.eventbus.event;

import com.google.android.gms.maps.model.LatLng;

public class ResetPickupCameraChangeEvent {

    public enum Type {
        RESET_PICKUP_ANIMATION_FINISHED, SET_PICKUP_ANIMATION_CANCELLED, SET_PICKUP_ANIMATION_FINISHED
    }

    private final Type type;
    private final LatLng latLng;
    private final boolean moveCamera;

    public ResetPickupCameraChangeEvent(Type type, LatLng latLng, boolean moveCamera) {
        this.type = type;
        this.latLng = latLng;
        this.moveCamera = moveCamera;
    }

    public Type getType() {
        return type;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public boolean shouldMoveCamera() {
        return moveCamera;
    }
}
