package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

/** The expense code of the last request and the pickup and drop-off it was given for. */
public class RecentExpenseCode {
    private final String name;
    private final String value;
    private final LatLng pickupLatLng;
    private final LatLng dropoffLatLng;

    public RecentExpenseCode(String name, String value, LatLng pickupLatLng, LatLng dropoffLatLng) {
        this.name = name;
        this.value = value;
        this.pickupLatLng = pickupLatLng;
        this.dropoffLatLng = dropoffLatLng;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public LatLng getDropoffLatLng() {
        return dropoffLatLng;
    }
}
