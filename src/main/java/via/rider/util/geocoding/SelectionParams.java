package via.rider.util.geocoding;

import com.google.android.gms.maps.model.LatLng;

import via.rider.listeners.AddressCallback;
import via.rider.model.AddressType;

/**
 * A point whose address is to be resolved for a pickup or dropoff. A polygon selection (inside a
 * service polygon) takes the formatted point as its address without a lookup.
 */
public class SelectionParams {
    private final LatLng location;
    private final AddressType requestSource;
    private final boolean polygonSelection;
    private final AddressCallback callback;

    public SelectionParams(LatLng location, AddressType requestSource, boolean polygonSelection, AddressCallback callback) {
        this.location = location;
        this.requestSource = requestSource;
        this.polygonSelection = polygonSelection;
        this.callback = callback;
    }

    /** A point in the service polygon with this id (none: null) is a polygon selection. */
    public SelectionParams(LatLng location, AddressType requestSource, Long polygonId, AddressCallback callback) {
        this(location, requestSource, polygonId != null, callback);
    }

    public LatLng getLocation() {
        return location;
    }

    public AddressType getRequestSource() {
        return requestSource;
    }

    public boolean isPolygonSelection() {
        return polygonSelection;
    }

    public AddressCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        return "SelectionParams{" + location + ", " + requestSource + ", polygon=" + polygonSelection + "}";
    }
}
