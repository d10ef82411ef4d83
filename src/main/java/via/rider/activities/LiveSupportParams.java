/*
 * Builds an analytics attribute map for the live support button. It records the button's current
 * icon state, whether tipping is offered for the ride, and which news feed is shown.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.entity.ride.TaboolaNewsfeedConfig;
import via.rider.frontend.entity.ride.RideDetails;

class LiveSupportParams extends HashMap<String, String> {

    final MapActivity activity;
    final RideDetails rideDetails;
    final TaboolaNewsfeedConfig feedConfig;

    LiveSupportParams(MapActivity activity, RideDetails rideDetails, TaboolaNewsfeedConfig feedConfig) {
        this.activity = activity;
        this.rideDetails = rideDetails;
        this.feedConfig = feedConfig;

        final String liveSupportIconState = activity.tripSupportButton.getIconStateForMParticle();
        put("live_support_icon_state", liveSupportIconState);

        // "Yes" only when the ride details and their ride info are both present and tipping is
        // shown; a null at either level gives "No".
        final String isTipAvailable = (this.rideDetails != null &&
                this.rideDetails.getRideInfo() != null &&
                this.rideDetails.getRideInfo().isShowTipping()) ?
                "Yes" : "No";
        put("tip_available", isTipAvailable);

        // A null config and a config with the Taboola feed turned off both give "N/A".
        final String feedType = (this.feedConfig != null && this.feedConfig.isShowTaboolaNewsfeed()) ?
                "taboola" : "N/A";
        put("feed_type", feedType);
    }

}
