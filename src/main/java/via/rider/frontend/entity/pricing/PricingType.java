package via.rider.frontend.entity.pricing;

import viavan.rider.R;

/**
 * The price period of a ride; peak and night prices are named to the rider.
 */
public enum PricingType {
    NA("na", 0),
    PEAK("peak", R.string.pricing_type_peak),
    NIGHT("night", R.string.pricing_type_night);

    private final String serverName;
    private final int text;

    PricingType(String serverName, int text) {
        this.serverName = serverName;
        this.text = text;
    }

    /** The string resource naming this period (0 for NA, which has no name). */
    public int getText() {
        return text;
    }

    /** The type the server names, NA for an unknown or missing name. */
    public PricingType getPricingType(String serverName) {
        for (PricingType type : values()) {
            if (type.serverName.equalsIgnoreCase(serverName)) {
                return type;
            }
        }
        return NA;
    }
}
