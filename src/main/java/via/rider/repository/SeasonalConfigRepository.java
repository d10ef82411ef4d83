/*
 * Turns a SeasonalIconType into a Drawable from the app's resources, through one process-wide
 * instance. setAppLoaded keeps the application context; until it is called, getIcon loads from
 * ViaRiderApplication's instance instead. Each listed type maps to a fixed drawable, and every
 * other type gets the disabled marker.
 */
package via.rider.repository;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import via.rider.ViaRiderApplication;
import via.rider.config.SeasonalIconType;
import viavan.rider.R;

/**
 * The map icons of the current season's theme. No theme is loaded yet, so each icon is the
 * app's own.
 */
public class SeasonalConfigRepository {

    private static SeasonalConfigRepository instance;

    private Context context;

    private SeasonalConfigRepository() {
    }

    /**
     * synchronized so two threads asking at the same moment cannot each build an instance.
     */
    public static synchronized SeasonalConfigRepository getInstance() {
        if (instance == null) {
            instance = new SeasonalConfigRepository();
        }
        return instance;
    }

    public void setAppLoaded(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no reference to
        // the caller's activity.
        this.context = context.getApplicationContext();
    }

    public Drawable getIcon(SeasonalIconType type) {
        return getIcon(type, true);
    }

    /** With seasonal false the app's own icon is asked for even while a theme is on. */
    public Drawable getIcon(SeasonalIconType type, boolean seasonal) {
        // The seasonal flag is not read here, so both overloads return the same default drawable
        // for a type.
        return ContextCompat.getDrawable(context != null ? context : ViaRiderApplication.getInstance(), defaultIcon(type));
    }

    private static int defaultIcon(SeasonalIconType type) {
        switch (type) {
            case ORIGIN_PIN: return R.drawable.seasonal_origin_pin;
            case DESTINATION_PIN: return R.drawable.seasonal_destination_pin;
            case PICKUP_MARKER: return R.drawable.seasonal_pickup_marker;
            case DROPOFF_MARKER: return R.drawable.seasonal_dropoff_marker;
            case VIA_EXPRESS_MARKER: return R.drawable.seasonal_via_express_marker;
            case VIA_EXPRESS_DROPOFF_MARKER: return R.drawable.seasonal_via_express_dropoff_marker;
            case SHARED_TAXI_MARKER: return R.drawable.seasonal_shared_taxi_marker;
            case MARKER_ORIGIN_TAXI: return R.drawable.seasonal_marker_origin_taxi;
            case PUBLIC_TRANSPORT_MARKER: return R.drawable.seasonal_public_transport_marker;
            // Any enum constant not listed above falls here and gets the disabled marker.
            default: return R.drawable.seasonal_marker_disabled;
        }
    }
}
