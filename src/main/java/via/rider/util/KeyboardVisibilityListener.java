/*
 * Detects the soft keyboard opening and closing during global layout passes of an activity's
 * content view. Each pass compares the root view height with the window's visible frame. A gap
 * larger than about 100dp counts as open, and the listener is called only when that open state
 * flips.
 */
package via.rider.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardVisibilityListener implements
        ViewTreeObserver.OnGlobalLayoutListener {

    final Activity activity;
    final View view;
    final KeyboardVisibilityUtils.KeyboardListener listener;
    private final Rect visibleFrame;
    private final int keyboardThreshold;
    /**
     * Starts false, so a first layout that already finds the keyboard open reports it at once.
     */
    private boolean keyboardOpen;

    KeyboardVisibilityListener(Activity activity, View contentView, KeyboardVisibilityUtils.KeyboardListener listener) {
        this.activity = activity;
        this.view = contentView;
        this.listener = listener;
        this.visibleFrame = new Rect();
        // estimate keyboard height to be ~100dp
        this.keyboardThreshold = Math.round(KeyboardVisibilityUtils.dpToPx(this.activity, 100.0f));
        this.keyboardOpen = false;
    }

    @Override
    public void onGlobalLayout() {
        this.view.getWindowVisibleDisplayFrame(this.visibleFrame);
        // Example: a 2000px root and a 1200px visible frame leave an 800px gap. At 420dpi the
        // threshold is round(100*420/160)=263px, so the keyboard counts as open.
        boolean isOpen = (this.view.getRootView().getHeight() - this.visibleFrame.height()) > keyboardThreshold;

        if (isOpen == this.keyboardOpen) {
            // keyboard state has not changed, exit early
            return;
        }
        this.keyboardOpen = isOpen;
        // The height passed on is the visible frame height, not the keyboard height.
        this.listener.onKeyboardVisibilityChanged(isOpen, this.visibleFrame.height());
    }
}
