package via.rider.interfaces;

import android.view.View;

import androidx.annotation.NonNull;

/** Keeps a bottom sheet content's sticky footer at the bottom of the screen while the sheet slides. */
public final class BottomSheetSlideHelper {
    private BottomSheetSlideHelper() {
    }

    /**
     * Below the collapsed point (offset under 0) the footer moves down with the sheet; at or above
     * it the footer is held so its bottom meets the bottom of the parent.
     */
    public static void handleSlide(BottomSheetContent content, @NonNull View bottomSheet, float slideOffset) {
        View footer = content.getStickyFooterView();
        if (footer == null || !(bottomSheet.getParent() instanceof View)) {
            return;
        }
        int parentHeight = ((View) bottomSheet.getParent()).getHeight();
        float hiddenPart = bottomSheet.getTop() + bottomSheet.getHeight() - parentHeight;
        footer.setTranslationY(slideOffset < 0 ? 0 : -Math.max(0, hiddenPart));
    }
}
