/*
 * Builds a string map of analytics properties for the map screen. It draws on the accepted
 * proposal controller, A/B testing values, the trip support button's icon state and whether the
 * ride is a QR ride.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.RiderConstants;

class MapAnalyticsProperties extends HashMap<String, String> {

    final MapActivity mapActivity;

    MapAnalyticsProperties(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
        put("is_van_img_available", this.mapActivity.acceptedProposalController.hasVanImage()
                ? "True"
                : "False");
        put("is_driver_img_available", !this.mapActivity.acceptedProposalController.hasVanImage()
                ? "False"
                : "True");
        // The A/B flag is read with a default of false, which gives "No".
        put("collapse_cancel_ride_drawer",
                this.mapActivity.abTestingRepository.isABBooleanEnabled("collapse_cancel_ride_drawer",
                        false) ? "Yes" : "No");
        // Passes RiderConstants.drawerAutoCollapseSec as the default and stores the integer as
        // decimal text.
        put("drawer_auto_collapse_time_in_sec", String.valueOf(
                this.mapActivity.abTestingRepository.getABIntegerVariable("drawer_auto_collapse_time_in_sec",
                        RiderConstants.drawerAutoCollapseSec)));
        put("live_support_icon_state",
                this.mapActivity.tripSupportButton.getIconStateForMParticle());
        put("is_qr", !this.mapActivity.acceptedProposalController.isQrRide()
                ? "No"
                : "Yes");
    }
}
