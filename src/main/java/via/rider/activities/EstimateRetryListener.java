package via.rider.activities;

import android.content.DialogInterface;
import via.rider.eventbus.event.EstimateNewRideEvent;

/**
 * Retry on the estimate error: the same passenger change is estimated again.
 */
class EstimateRetryListener implements DialogInterface.OnClickListener {
    final MapActivity activity;
    final EstimateNewRideEvent event;

    EstimateRetryListener(MapActivity activity, EstimateNewRideEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onEstimateNewRide(event);
    }
}
