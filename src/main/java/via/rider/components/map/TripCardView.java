package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The card of an accepted ride (vehicle, driver, times). While it animates in, it ignores
 * touches; with the camera off, taps on it don't move the map camera.
 */
public class TripCardView extends FrameLayout {

    private boolean animating;
    private boolean cameraEnabled = true;

    public TripCardView(Context context) {
        super(context);
    }

    public TripCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return animating || super.onInterceptTouchEvent(ev);
    }
}
