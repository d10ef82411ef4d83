package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import via.rider.frontend.entity.support.TripSupport;

/** The map's live-support button: shown while the server offers trip support actions. */
public class TripSupportButton extends AppCompatImageButton {

    public interface VisibilityCallback {
        void onVisibilityChanged(boolean visible);
    }

    private TripSupport tripSupport;

    public TripSupportButton(Context context) {
        super(context);
    }

    public TripSupportButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the button when tripSupport has actions, hides it otherwise, and reports which. */
    public void setTripSupport(TripSupport tripSupport, VisibilityCallback callback) {
        this.tripSupport = tripSupport;
        boolean visible = getCount(false) > 0;
        setVisibility(visible ? VISIBLE : GONE);
        if (callback != null) {
            callback.onVisibilityChanged(visible);
        }
    }

    public void bind(TripSupport tripSupport, VisibilityCallback callback) {
        setTripSupport(tripSupport, callback);
    }

    /** Number of support actions offered; 0 while hidden when onlyIfShown. */
    public int getCount(boolean onlyIfShown) {
        if (tripSupport == null || tripSupport.getActions() == null || (onlyIfShown && getVisibility() != VISIBLE)) {
            return 0;
        }
        return tripSupport.getActions().size();
    }

    /** The button's state as analytics report it. */
    public String getIconStateForMParticle() {
        return getVisibility() == VISIBLE ? "shown" : "hidden";
    }
}
