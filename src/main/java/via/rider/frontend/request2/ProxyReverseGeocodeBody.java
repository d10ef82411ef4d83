package via.rider.frontend.request2;

/**
 * Key and "lat,lng" of a Google reverse geocode lookup.
 */
public class ProxyReverseGeocodeBody extends BaseRequest {

    private final String mKey;
    private final String mLatLng;

    public ProxyReverseGeocodeBody(String key, String latLng) {
        super(null);
        mKey = key;
        mLatLng = latLng;
    }

    public String getKey() {
        return mKey;
    }

    public String getLatLng() {
        return mLatLng;
    }
}
