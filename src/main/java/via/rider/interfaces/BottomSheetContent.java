package via.rider.interfaces;

import android.view.View;

import via.rider.components.passengers.PassengersSheet;

/** What a bottom sheet shows: its height when collapsed and a footer that stays in view. */
public interface BottomSheetContent extends PassengersSheet {

    /** Height in pixels when collapsed; 0 or less when the sheet has no collapsed state. */
    int getPeekHeight();

    /** A view the sheet keeps at its bottom edge while it moves, or null. */
    View getStickyFooterView();
}
