/*
 * Completes a deeplink once geocoding finishes: it stores a location on the deeplink, marks it
 * resolved and hands it back to MapActivity.handleDeeplink.
 */
package via.rider.activities;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.interfaces.GeocodeCallback;
import via.rider.model.ProposalDeeplink;
import via.rider.util.LocationUtils;

class DeeplinkLocationCallback implements GeocodeCallback {

    final MapActivity activity;
    final ProposalDeeplink deeplink;

    DeeplinkLocationCallback(MapActivity activity, ProposalDeeplink deeplink){
        this.activity = activity;
        this.deeplink = deeplink;
    }

    @Override
    public void onLocationResolved(@Nullable LatLng location) {
        // A null result, such as the one MapErrorCallback reports on an API error, falls back to
        // the activity's last known location converted to a LatLng.
        deeplink.setLatLng(location != null ? location : LocationUtils.toLatLng(activity.getLastLocation()));
        // Marked resolved before it is handed back, so handleDeeplink always receives a
        // resolved deeplink.
        deeplink.setResolved(true);
        activity.handleDeeplink(deeplink);
    }
}
