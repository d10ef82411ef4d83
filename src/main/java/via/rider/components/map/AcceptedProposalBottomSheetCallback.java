/*
 * Relays BottomSheetBehavior events to the owning AcceptedProposalView. Slide offsets are only
 * logged. Each state change first updates the view's arrow state and constraint anchor, then turns
 * the scan popup off only when the sheet has collapsed.
 */
package via.rider.components.map;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Callback for the BottomSheetBehaviour of accepted proposal view
 */
class AcceptedProposalBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    final AcceptedProposalView view;

    AcceptedProposalBottomSheetCallback(AcceptedProposalView view) {
        this.view = view;
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        AcceptedProposalView.logger.log("WFR_BottomSheet: slideOffset = " + slideOffset);
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        AcceptedProposalView.logger.log("WFR_BottomSheet: new state = " + newState);
        view.setBottomSheetArrowState(newState);
        view.updateConstraintsAnchor(newState);
        // Other states leave the scan popup as it was.
        if ((newState == (BottomSheetBehavior.STATE_COLLAPSED))) {
            view.setShowScanPopup(false);
        }
    }
}
