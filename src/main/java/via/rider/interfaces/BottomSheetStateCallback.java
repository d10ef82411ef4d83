package via.rider.interfaces;

import android.view.View;

import androidx.annotation.NonNull;

/** Follows the bottom sheet holding the view as it moves and settles. */
public interface BottomSheetStateCallback {
    void onStateChanged(@NonNull View bottomSheet, int state);

    void onSlide(@NonNull View bottomSheet, float slideOffset);
}
