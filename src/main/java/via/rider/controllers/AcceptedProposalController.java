package via.rider.controllers;

import android.view.View;

import via.rider.components.map.AcceptedProposalView;

/** The accepted ride's sheet on the map screen, with its support centre button. */
public class AcceptedProposalController extends RideController {
    public AcceptedProposalController(AcceptedProposalView view, View supportCenterButton) {
        super(view, supportCenterButton);
    }
}
