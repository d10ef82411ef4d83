package via.rider.util.geocoding;

import com.google.android.gms.maps.model.LatLng;

import via.rider.interfaces.AddressResultCallback;
import via.rider.model.AddressType;

/**
 * A position to name for a pickup or drop-off, and who takes the address. An exact location is
 * named as it is; otherwise the lookup may snap it to a nearby address.
 */
public class GeocodeRequest {
    private final LatLng latLng;
    private final AddressType type;
    private final boolean exactLocation;
    private final AddressResultCallback callback;

    public GeocodeRequest(LatLng latLng, AddressType type, boolean exactLocation, AddressResultCallback callback) {
        this.latLng = latLng;
        this.type = type;
        this.exactLocation = exactLocation;
        this.callback = callback;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressType getType() {
        return type;
    }

    public boolean isExactLocation() {
        return exactLocation;
    }

    public AddressResultCallback getCallback() {
        return callback;
    }
}
