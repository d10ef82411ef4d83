package via.rider.controllers;

import android.app.Activity;

import via.rider.components.map.SuggestedProposalView;

/** The proposals controller of the map screen's suggested proposal sheet. */
public class SuggestedProposalController extends PrebookedController {
    public SuggestedProposalController(Activity activity, SuggestedProposalView view) {
        super(activity, view);
    }
}
