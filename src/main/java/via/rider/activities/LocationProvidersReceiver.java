/*
 * Reacts to a location providers broadcast by checking whether GPS or network location is on. With
 * neither, a location-off dialog is shown unless the activity is finishing. With either, the
 * application registers the activity's screen again.
 */
package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import via.rider.ViaRiderApplication;
import via.rider.util.DialogUtils;

import viavan.rider.R;

/** Location providers switched: with none left on the location-off dialog shows; otherwise the location client reconnects. */
class LocationProvidersReceiver extends BroadcastReceiver {

    final ViaRiderActivity activity;

    LocationProvidersReceiver(ViaRiderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as disabled.
        boolean enabled = manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        ViaRiderActivity.logger.debug("Location providers changed, enabled: " + enabled);
        if (!enabled) {
            // No dialog on an activity that is closing, whose window may already be gone.
            if (!activity.isFinishing()) {
                DialogUtils.showDialog(activity, activity.getString(R.string.location_services_off));
            }
        } else {
            ViaRiderApplication.getInstance().registerScreen(activity);
        }
    }
}
