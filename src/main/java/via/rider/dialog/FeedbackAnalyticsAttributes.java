/*
 * Builds the string map of analytics attributes for the feedback screen from the state of the
 * given FeedbackDialog, all gathered once in the constructor. It records the ride, the tipping
 * panel's expanded state, the default tip index and, when there are any, the titles of the offered
 * tip options.
 */
package via.rider.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.TippingObject;

class FeedbackAnalyticsAttributes extends HashMap<String, String> {

    final FeedbackDialog dialog;

    FeedbackAnalyticsAttributes(FeedbackDialog dialog) {
        super();
        this.dialog = dialog;
        // The ride status is stored as the ordinal of FINISHED in string form, not as the
        // constant's name.
        put("ride_status", String.valueOf(RideStatus.FINISHED.ordinal()));
        put("expanded", this.dialog.tippingView.isExpanded() ? "True" : "False");
        put("ride_id", String.valueOf(this.dialog.rideId));
        put("ride_phase", "feedback_screen");
        put("default_tip_index", String.valueOf(this.dialog.feedbackParams.getTippingParams().getChosenIndex()));
        // With no tipping options the displayed_options key is left out entirely, not stored as an
        // empty list; otherwise it holds List.toString output, such as "[A, B]" for two options
        // titled A and B.
        if (!this.dialog.feedbackParams.getTippingParams().getTippingObjects().isEmpty()) {
            List<String> displayedOptions = new ArrayList<>();
            for (TippingObject option : this.dialog.feedbackParams.getTippingParams().getTippingObjects()) {
                displayedOptions.add(option.getTitle());
            }
            put("displayed_options", String.valueOf(displayedOptions));
        }
    }

}
