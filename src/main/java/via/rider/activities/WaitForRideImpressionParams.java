package via.rider.activities;

import java.util.HashMap;

/**
 * Attributes of the wait-for-ride impression: the proposal the rider waits for.
 */
class WaitForRideImpressionParams extends HashMap<String, String> {
    final MapActivity activity;

    WaitForRideImpressionParams(MapActivity activity) {
        this.activity = activity;
        put("proposal_id", String.valueOf(activity.proposalId));
    }
}
