package via.rider.util;

import via.rider.activities.MapActivity;

/** What follows a ride's rating on the map screen. */
public final class RideReviewHelper {

    private RideReviewHelper() {
    }

    /** The rating is sent: the keyboard its free text may have opened goes away. */
    public static void onRatingSubmitted(MapActivity activity) {
        KeyboardUtils.hideKeyboard(activity);
    }
}
