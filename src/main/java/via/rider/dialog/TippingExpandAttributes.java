/*
 * Analytics attribute map for tipping expand and collapse events, holding only the ride id from
 * the listener's dialog.
 */
package via.rider.dialog;

import java.util.HashMap;

class TippingExpandAttributes extends HashMap<String, String> {
    final TippingListener dialog;

    TippingExpandAttributes(TippingListener tippingListener) {
        super();
        dialog = tippingListener;

        put("ride_id", String.valueOf(dialog.dialog.rideId));
    }
}
