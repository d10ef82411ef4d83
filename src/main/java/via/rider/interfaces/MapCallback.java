package via.rider.interfaces;

import via.rider.components.InRideLocationButton;

/** The map screen's map state: redraws it, resets its zoom and gives its location button. */
public interface MapCallback {
    void refreshMapState();

    void resetMapZoom();

    InRideLocationButton getInRideLocationButton();
}
