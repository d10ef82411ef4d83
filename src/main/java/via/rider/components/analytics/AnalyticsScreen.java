/*
 * Ties each proposal screen that analytics can name to the string resource holding that name.
 */
package via.rider.components.analytics;

import viavan.rider.R;

/** Screens as analytics name them, each with its name string. */
public enum AnalyticsScreen {
    VIA_PROPOSAL(R.string.analytics_screen_via_proposal),
    VIA_SHARED_PROPOSAL(R.string.analytics_screen_via_shared_proposal),
    SHARED_TAXI_PROPOSAL(R.string.analytics_screen_shared_taxi_proposal),
    PREBOOKED_PROPOSAL(R.string.analytics_screen_prebooked_proposal),
    PUBLIC_TRANSPORT_PROPOSAL(R.string.analytics_screen_public_transport_proposal);

    /**
     * A string resource id; resolve it with a Context's getString to get the text.
     */
    private final int nameResId;

    AnalyticsScreen(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }
}
