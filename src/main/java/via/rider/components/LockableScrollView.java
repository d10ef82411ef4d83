/*
 * A ScrollView that, while scrolling is disabled, neither intercepts touches nor handles its own,
 * so a drag never moves it.
 */
package via.rider.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A scroll view whose scrolling by touch can be switched off. */
public class LockableScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super leaves the touch unhandled. scrollTo and similar
        // calls are not overridden, so code can still scroll the view.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves touches with the children, so they can still be tapped while
        // scrolling is off.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }
}
