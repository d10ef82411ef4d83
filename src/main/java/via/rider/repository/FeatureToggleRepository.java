package via.rider.repository;

import android.content.Context;

import java.util.Map;

import via.rider.frontend.response.FeatureToggleResponse;

/** The backend's feature toggles of the rider's city, as last received. */
public class FeatureToggleRepository extends BaseRepository {

    private static final String MAX_PASSENGERS = "max_allowed_passengers_count";
    /** Allowed passengers when no toggles could be loaded: the rider alone. */
    private static final int DEFAULT_MAX_PASSENGERS = 1;

    public FeatureToggleRepository(Context context) {
        super(context, "via.rider.repository.FEATURE_TOGGLE_PREFS");
    }

    /** Replaces the stored toggles with the response's. */
    public void save(FeatureToggleResponse response) {
        android.content.SharedPreferences.Editor editor = preferences.edit().clear();
        Map<String, Object> toggles = response.getFeatureToggles();
        if (toggles != null) {
            for (Map.Entry<String, Object> e : toggles.entrySet()) {
                if (e.getValue() instanceof Boolean) {
                    editor.putBoolean(e.getKey(), (Boolean) e.getValue());
                } else if (e.getValue() instanceof Number) {
                    editor.putInt(e.getKey(), ((Number) e.getValue()).intValue());
                } else if (e.getValue() != null) {
                    editor.putString(e.getKey(), e.getValue().toString());
                }
            }
        }
        editor.apply();
    }

    public void setDefaultMaxPassengersCount() {
        preferences.edit().putInt(MAX_PASSENGERS, DEFAULT_MAX_PASSENGERS).apply();
    }

    public int getMaxAllowedPassengersCount() {
        return preferences.getInt(MAX_PASSENGERS, DEFAULT_MAX_PASSENGERS);
    }

    public boolean allowPreschedulingRides() {
        return getBoolean("allow_prescheduling_rides", false);
    }

    public boolean isGoogleProxyEnabled() {
        return getBoolean("google_proxy", false);
    }

    public boolean isFortedSdkEnabled() {
        return getBoolean("device_signal_sdk", false);
    }

    public boolean isCallPlusOneTypesOnLaunch() {
        return getBoolean("call_plus_one_types_on_launch", false);
    }

    public boolean shouldBlockOnDemandBooking() {
        return getBoolean("block_on_demand_booking", false);
    }

    public boolean isShowPoiDuringRide() {
        return getBoolean("show_poi_during_ride", false);
    }

    /** Whether the map shows the points of interest overlay. */
    public boolean isShowPoiOverlay() {
        return getBoolean("show_poi_overlay", false);
    }

    /** Passengers are chosen by type (adult, child, ...) rather than by count. */
    public boolean isPlusOneTypesEnabled() {
        return getBoolean("plus_one_types", false);
    }

    /** The in-ride sheet offers the support shortcut. */
    public boolean showSupportShortcutInRide() {
        return getBoolean("support_shortcut_in_ride", false);
    }

    public boolean isPreschedulingV3Enabled() {
        return getBoolean("prescheduling_v3", false);
    }

    public boolean isBlockEditRecurringRides() {
        return getBoolean("block_edit_recurring_rides", false);
    }

    /** Whether the support center lists the server's support actions (else only the mail option). */
    public boolean showAdditionalSupportOptions() {
        return getBoolean("additional_support_options", false);
    }

    public boolean shouldVerifyWith3ds() {
        return getBoolean("verify_with_3ds", false);
    }

    public boolean isShowTravelReasonPopup() {
        return getBoolean("show_travel_reason_popup", false);
    }
}
