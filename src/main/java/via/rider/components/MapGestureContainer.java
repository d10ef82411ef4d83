package via.rider.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import via.rider.listeners.MapInteractionListener;

/**
 * Wraps the map view and reports each touch on it. While gestures are off, multi-finger
 * gestures (pinch, rotate) don't reach the map, so one finger only pans it; while the container
 * is disabled no touch reaches the map.
 */
public class MapGestureContainer extends FrameLayout {

    private boolean gesturesEnabled = true;
    private MapInteractionListener mapInteractionListener;

    public MapGestureContainer(Context context) {
        super(context);
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setMapInteractionListener(MapInteractionListener listener) {
        mapInteractionListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mapInteractionListener != null && isEnabled()) {
            mapInteractionListener.onMapTouch();
        }
        return !isEnabled() || (!gesturesEnabled && ev.getPointerCount() > 1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
