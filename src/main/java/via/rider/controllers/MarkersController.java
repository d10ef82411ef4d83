package via.rider.controllers;

import java.util.ArrayList;
import java.util.List;

import via.rider.components.map.MarkerView;

/** The pickup and drop-off markers of the map screen with their passenger controls. */
public class MarkersController extends PassengersController {
    private final List<Object> markers = new ArrayList<>();

    public MarkersController(MarkerView view) {
        super(view);
    }

    /** The extra markers (e.g. stations) shown with the pins; null clears them. */
    public void setMarkers(List<?> markers) {
        this.markers.clear();
        if (markers != null) {
            this.markers.addAll(markers);
        }
    }
}
