package via.rider.listeners;

import android.view.View;
import androidx.annotation.NonNull;

/** A bottom sheet's state and slide, and the state at which the sheet runs its close action. */
public interface BottomSheetListener {
    void onStateChanged(@NonNull View bottomSheet, int newState);

    void onSlide(@NonNull View bottomSheet, float slideOffset);

    int getStateToPerformCloseAction();
}
