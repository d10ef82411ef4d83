package via.rider.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import via.rider.listeners.MapInteractionListener;

/**
 * Wraps the map view: it reports each touch on the map, and while gestures are off (or the
 * container is disabled) it keeps touches from reaching the map.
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
        return !gesturesEnabled || !isEnabled();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !gesturesEnabled || !isEnabled();
    }
}
