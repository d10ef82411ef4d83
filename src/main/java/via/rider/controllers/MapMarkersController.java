package via.rider.controllers;

/**
 * The pickup and dropoff markers of the centre pin: the visibility last asked for each (a View
 * constant) goes to the marker presenter, and refresh applies it again once the map has loaded.
 */
public class MapMarkersController {
    private final RideMarkerPresenter markers;
    private Integer pickupMarker;
    private Integer dropoffMarker;

    public MapMarkersController(RideMarkerPresenter markers) {
        this.markers = markers;
    }

    public void updatePickupMarker(int visibility) {
        pickupMarker = visibility;
        markers.setPickupMarkerVisible(visibility);
    }

    public void updateDropoffMarker(int visibility) {
        dropoffMarker = visibility;
        markers.setDropoffMarkerVisible(visibility);
    }

    public void refresh() {
        if (pickupMarker != null) {
            markers.setPickupMarkerVisible(pickupMarker);
        }
        if (dropoffMarker != null) {
            markers.setDropoffMarkerVisible(dropoffMarker);
        }
    }
}
