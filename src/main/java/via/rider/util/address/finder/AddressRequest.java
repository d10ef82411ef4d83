package via.rider.util.address.finder;

import com.google.android.gms.maps.model.LatLng;

import via.rider.listeners.AddressCallback;
import via.rider.model.AddressType;

/**
 * A position to find the address of, for the pickup or the drop-off; optionally the service area
 * it lies in and who takes the address. The fallback is the position to look up instead when this
 * one gives no address; a request made here has none.
 */
public class AddressRequest {
    private final LatLng latLng;
    private final AddressType type;
    private final Integer serviceAreaId;
    private final AddressCallback callback;

    public AddressRequest(LatLng latLng, AddressType type) {
        this(latLng, type, null, null);
    }

    public AddressRequest(LatLng latLng, AddressType type, Integer serviceAreaId, AddressCallback callback) {
        this.latLng = latLng;
        this.type = type;
        this.serviceAreaId = serviceAreaId;
        this.callback = callback;
    }

    public AddressRequest(AddressType type, LatLng latLng) {
        this(latLng, type);
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressType getType() {
        return type;
    }

    public LatLng getFallbackAddress() {
        return null;
    }

    /** For the logs, e.g. " PICKUP at 51.5,-0.12". */
    public String getDescription() {
        return " " + type + " at " + (latLng != null ? latLng.latitude + "," + latLng.longitude : "?");
    }
}
