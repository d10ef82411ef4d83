package via.rider.controllers;

import via.rider.components.map.MarkerView;

/** The pickup and drop-off markers of the map screen with their passenger controls. */
public class MarkersController extends PassengersController {

    public MarkersController(MarkerView view) {
        super(view);
    }
}
