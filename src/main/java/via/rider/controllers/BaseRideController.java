package via.rider.controllers;

/** Base of the controllers whose views follow the map camera while a ride is set up. */
public abstract class BaseRideController {

    /** The camera stopped moving. */
    public void onCameraMoveFinished() {
    }

    /** Whether this controller's ride views take part. */
    protected abstract boolean isRideViewEnabled();
}
