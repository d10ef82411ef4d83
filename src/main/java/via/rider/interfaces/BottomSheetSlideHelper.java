package via.rider.interfaces;

import android.view.View;

/** BottomSheetStateCallback's default slide handling (which does nothing), for implementations that defer to it. */
public final class BottomSheetSlideHelper {

    private BottomSheetSlideHelper() {
    }

    public static void handleSlide(BottomSheetStateCallback callback, View bottomSheet, float slideOffset) {
    }
}
