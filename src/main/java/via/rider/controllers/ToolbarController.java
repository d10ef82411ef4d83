package via.rider.controllers;

import via.rider.components.ToolbarView;

/** The booking bar over the map screen's toolbar view. */
public class ToolbarController extends BookingController {
    public ToolbarController(ToolbarView toolbar) {
        super(toolbar);
    }
}
