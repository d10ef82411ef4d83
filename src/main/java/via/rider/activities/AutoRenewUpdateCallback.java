package via.rider.activities;

import java.util.HashMap;

/** Attributes of a pass auto-renew change: the state asked for and the ride ("NULL" outside one). */
class AutoRenewUpdateCallback extends HashMap<String, String> {

    AutoRenewUpdateCallback(ViaPassActivity activity, boolean autoRenew) {
        put("auto_renew", autoRenew ? "on" : "off");
        putAll(new ViaPassRideParams(activity));
    }
}
