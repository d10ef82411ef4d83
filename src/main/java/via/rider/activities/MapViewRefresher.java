/*
 * Refreshes the ride request state and syncs the request status view with it; it does nothing
 * until both the controller and the status view exist.
 */
package via.rider.activities;

import android.view.View;

import via.rider.listeners.RefreshListener;

class MapViewRefresher implements RefreshListener {

    final MapActivity activity;

    MapViewRefresher(MapActivity activity){
        this.activity = activity;
    }

    @Override
    public void refreshMapState() {
        if (activity.getRideRequestController() != null && activity.requestStatusView != null) {
            // The state is refreshed before the layout and visibility updates, so isRequestPending
            // reflects the latest data.
            activity.getRideRequestController().refreshRideState();
            activity.updateLayout();
            activity.requestStatusView
                    .setVisible(activity.getRideRequestController().isRequestPending());
            activity.requestStatusView.setOffset(0);
            // The view is shown only while a request is pending; otherwise it is INVISIBLE, which
            // keeps its layout space.
            activity.requestStatusView.setVisibility(activity.getRideRequestController() == null
                            || !activity.getRideRequestController().isRequestPending()
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
