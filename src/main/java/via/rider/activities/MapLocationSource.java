/*
 * Map location source. When the map activates it, it stores the map's listener on the activity and
 * schedules the activity's location runnable periodically with a period argument of 3000.
 * Deactivating cancels that schedule through the stored handle.
 */
package via.rider.activities;

import com.google.android.gms.maps.LocationSource;

import via.rider.util.BackgroundExecutor;

class MapLocationSource implements LocationSource {

    final BaseMapActivity owner;

    MapLocationSource(BaseMapActivity owner) {
        this.owner = owner;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        owner.locationChangedListener = listener;
        owner.locationRequestHandle = BackgroundExecutor.getInstance().schedulePeriodic(owner.locationRunnable,
                3000L);
    }

    @Override
    public void deactivate() {
        BackgroundExecutor.getInstance().cancel(owner.locationRequestHandle);
    }
}
