package via.rider.listeners;

import android.view.View;
import androidx.annotation.NonNull;

/** Told when a bottom sheet changes state (BottomSheetBehavior states). */
public interface SheetStateCallback {
    void onStateChanged(@NonNull View bottomSheet, int newState);
}
