/*
 * Bottom sheet listener for the passengers sheet. It sends plus-one analytics when the sheet
 * reaches a state that the activity's bottom sheet view chooses to handle. The passenger count is
 * read from the sheet at the moment of the change. The plus-one type comes from the response held
 * since construction. Slide and close-action behaviour use the shared BottomSheetCallbacks
 * defaults.
 */
package via.rider.activities;

import android.view.View;

import androidx.annotation.NonNull;

import via.rider.components.passengers.PassengersSheet;
import via.rider.frontend.response.PassengerCountResponse;
import via.rider.listeners.BottomSheetCallbacks;
import via.rider.listeners.BottomSheetListener;

class BottomSheetStateCallback implements BottomSheetListener {

    final MapActivity mapActivity;
    final PassengersSheet sheet;
    final PassengerCountResponse plusOneHolder;

    BottomSheetStateCallback(MapActivity mapActivity, PassengersSheet sheet,
                             PassengerCountResponse plusOneHolder) {
        this.mapActivity = mapActivity;
        this.sheet = sheet;
        this.plusOneHolder = plusOneHolder;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (mapActivity.bottomSheetView.shouldHandleState(newState)) {
            mapActivity.sendPlusOneAnalytics(sheet.getPassengers(), plusOneHolder.getPlusOneType());
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        BottomSheetCallbacks.onSlideDefault(this, bottomSheet, slideOffset);
    }

    @Override
    public int getStateToPerformCloseAction() {
        return BottomSheetCallbacks.closeActionState(this);
    }
}
