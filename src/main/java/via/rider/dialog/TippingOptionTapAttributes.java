/*
 * Analytics attribute map for a tap on a tip option, recording the ride id, the chosen index, the
 * option title and the FINISHED status ordinal.
 */
package via.rider.dialog;

import java.util.HashMap;

import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.TippingObject;

class TippingOptionTapAttributes extends HashMap<String, String> {
    final TippingListener dialog;
    final Integer index;
    final TippingObject option;

    TippingOptionTapAttributes(TippingListener tippingListener, Integer index, TippingObject tippingObject) {
        super();
        dialog = tippingListener;
        this.index = index;
        this.option = tippingObject;

        put("ride_id", String.valueOf(dialog.dialog.rideId));
        // index is an Integer, so String.valueOf(Object) is used and a null index is stored as the
        // text "null".
        put("selected_index", String.valueOf(index));
        put("value", tippingObject.getTitle());
        put("ride_status", String.valueOf(RideStatus.FINISHED.ordinal()));
    }
}
