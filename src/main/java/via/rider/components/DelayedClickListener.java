/*
 * Calls the wrapped click listener on ACTION_UP, at most once per delay in milliseconds measured
 * with elapsedRealtime. Every touch event is consumed, so this listener alone decides when a click
 * fires.
 */
package via.rider.components;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A touch listener that turns a finished tap into a click, at most one click per delay. */
public class DelayedClickListener implements View.OnTouchListener {

    private final View.OnClickListener listener;
    private final long delay;
    private long lastClick;

    public DelayedClickListener(View.OnClickListener listener, long delay) {
        this.listener = listener;
        this.delay = delay;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = SystemClock.elapsedRealtime();
            // A lastClick of 0 means no click yet. With a delay of 500, ups at 1000, 1300 and 1500
            // fire, are ignored, and fire.
            if (lastClick == 0 || now - lastClick >= delay) {
                lastClick = now;
                listener.onClick(v);
            }
        }
        // Returning true for every event keeps the view's own onTouchEvent from running, so its
        // built-in click and long-press handling never fire.
        return true;
    }
}
