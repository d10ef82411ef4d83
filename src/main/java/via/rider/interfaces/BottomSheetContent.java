package via.rider.interfaces;

import android.view.View;

/** A view shown in the generic bottom sheet: its footer that stays put and the state that closes it. */
public interface BottomSheetContent {
    View getStickyFooterView();

    int getStateToPerformCloseAction();
}
