/*
 * Watches the support menu sheet and acts only on STATE_HIDDEN by calling showRideSheetIfNotRiding
 * on the map activity; collapsing or dragging the sheet changes nothing.
 */
package via.rider.activities;

import android.view.View;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import via.rider.listeners.SheetStateCallback;

/**
 * When the support menu sheet is hidden, the ride sheet comes back.
 */
class SupportSheetStateListener implements SheetStateCallback {
    final MapActivity activity;

    SupportSheetStateListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            activity.showRideSheetIfNotRiding();
        }
    }
}
