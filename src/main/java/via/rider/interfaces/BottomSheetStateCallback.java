package via.rider.interfaces;

import android.view.View;

/** Hears a bottom sheet's state changes and slides, and names the state that closes it. */
public interface BottomSheetStateCallback {

    void onStateChanged(View bottomSheet, int newState);

    default void onSlide(View bottomSheet, float slideOffset) {
    }

    int getStateToPerformCloseAction();
}
