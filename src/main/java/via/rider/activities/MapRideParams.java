/*
 * Analytics attribute map for a ride feedback event. It holds the ride id from the parcel and the
 * trip support button's icon state, both captured at construction time.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.model.RideFeedbackParcel;

class MapRideParams extends HashMap<String, String> {
    final MapActivity mapActivity;
    final RideFeedbackParcel parcel;

    MapRideParams(MapActivity mapActivity, RideFeedbackParcel parcel) {
        this.mapActivity = mapActivity;
        this.parcel = parcel;

        put("ride_id", String.valueOf(parcel.getRideId()));
        put("live_support_icon_state", mapActivity.tripSupportButton.getIconStateForMParticle());
    }
}
