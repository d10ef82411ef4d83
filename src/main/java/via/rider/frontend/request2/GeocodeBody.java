package via.rider.frontend.request2;

/**
 * Key and address of a Google geocode lookup, read back by the direct and the proxied call.
 */
public class GeocodeBody extends BaseRequest {

    private final String mKey;
    private final String mAddress;

    public GeocodeBody(String key, String address) {
        super(null);
        mKey = key;
        mAddress = address;
    }

    public String getKey() {
        return mKey;
    }

    public String getAddress() {
        return mAddress;
    }
}
