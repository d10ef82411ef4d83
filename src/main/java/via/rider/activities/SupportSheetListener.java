/*
 * Sheet state callback tied to one support-actions request. When the sheet reaches STATE_COLLAPSED
 * or STATE_HIDDEN the request is cancelled, while other states such as dragging or expanded leave
 * it running.
 */
package via.rider.activities;

import android.view.View;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import via.rider.frontend.request.GetTripSupportActionsRequest;
import via.rider.listeners.SheetStateCallback;

/**
 * Cancels the pending support actions request once the sheet is collapsed or hidden.
 */
class SupportSheetListener implements SheetStateCallback {
    final MapActivity activity;
    /**
     * The one request this listener can cancel; each later collapse or hide calls cancel again on
     * the same object.
     */
    final GetTripSupportActionsRequest request;

    SupportSheetListener(MapActivity activity, GetTripSupportActionsRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
            request.cancel();
        }
    }
}
