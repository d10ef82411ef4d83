package via.rider.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** The shared behaviour of a {@link BottomSheetListener}: sliding needs no handling, the close action runs once the sheet is hidden. */
public final class BottomSheetCallbacks {

    private BottomSheetCallbacks() {
    }

    public static void onSlideDefault(@NonNull BottomSheetListener listener, @NonNull View bottomSheet, float slideOffset) {
    }

    public static int closeActionState(@NonNull BottomSheetListener listener) {
        return BottomSheetBehavior.STATE_HIDDEN;
    }
}
