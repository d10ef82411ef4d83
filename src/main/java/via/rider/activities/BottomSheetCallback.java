/*
 * Bottom sheet listener for the map screen. It runs the map controller's zoom action on every
 * state change, whatever the new state. Slide handling and the close-action state come from the
 * shared BottomSheetCallbacks defaults.
 */
package via.rider.activities;

import android.view.View;

import androidx.annotation.NonNull;

import via.rider.listeners.BottomSheetCallbacks;
import via.rider.listeners.BottomSheetListener;

class BottomSheetCallback implements BottomSheetListener {

    final MapActivity mapActivity;

    BottomSheetCallback(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        MapActivity.log.debug("AcceptedProposal: bottom sheet zoom button, bottom sheet new state: " + newState);
        mapActivity.getMapController().onZoomClicked();
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float pos) {
        BottomSheetCallbacks.onSlideDefault(this, bottomSheet, pos);
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetCallbacks.closeActionState(this);
    }
}
