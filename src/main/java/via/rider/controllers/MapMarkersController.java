package via.rider.controllers;

/** Keeps which pickup and dropoff marker variant the map shows; refresh hands both to the map. */
public class MapMarkersController {
    public interface MarkerApplier {
        void apply(int pickupMarker, int dropoffMarker);
    }

    private final MarkerApplier applier;
    private int pickupMarker;
    private int dropoffMarker;

    public MapMarkersController(MarkerApplier applier) {
        this.applier = applier;
    }

    public void updatePickupMarker(int marker) {
        pickupMarker = marker;
        refresh();
    }

    public void updateDropoffMarker(int marker) {
        dropoffMarker = marker;
        refresh();
    }

    public void refresh() {
        applier.apply(pickupMarker, dropoffMarker);
    }
}
