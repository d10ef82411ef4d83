package via.rider.controllers;

import via.rider.components.map.MarkerView;

/** The pickup marker's presenter as the passenger steps see it (see {@link RideMarkerPresenter}). */
public class PassengersController extends RideMarkerPresenter {

    public PassengersController(MarkerView view) {
        super(view);
    }
}
