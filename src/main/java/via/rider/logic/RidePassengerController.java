package via.rider.logic;

import android.text.TextUtils;

import java.util.List;

/** Text for analytics about the passengers picked for a ride. */
public final class RidePassengerController {
    private RidePassengerController() {
    }

    /** The items joined by commas, e.g. "Adult, Child"; empty for none. */
    public static String describe(List<?> passengers) {
        return passengers == null ? "" : TextUtils.join(", ", passengers);
    }
}
