/*
 * Cancels the pending trip support actions request when the support sheet is collapsed or hidden.
 * This drops the request once the sheet is no longer open.
 */
package via.rider.activities;

import android.view.View;

import androidx.annotation.NonNull;

import via.rider.listeners.SheetStateCallback;
import via.rider.frontend.request.TripSupportActionsListRequest;

/**
 * Sheet callback for states changes
 */
class SupportCenterSheetCallback implements SheetStateCallback {

    final MapActivity activity;
    final TripSupportActionsListRequest supportActions;
    SupportCenterSheetCallback(MapActivity activity, TripSupportActionsListRequest supportActions) {
        this.activity = activity;
        this.supportActions = supportActions;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // collapsed (4) or hidden (5)
        if (newState == 4 ||
                newState == 5) {
            // With no request, state changes do nothing. Any state other than these two leaves the
            // request running.
            if (supportActions != null) {
                MapActivity.log.debug("SupportCenter: cancel support actions request");
                supportActions.cancel();
            }
        }
    }
}
