package via.rider.frontend.request2;

/**
 * Input of a Google autocomplete lookup. The city boundaries go out as the radius and the user's
 * position as the location.
 */
public class AutocompleteBody extends BaseRequest {

    private final String mKey;
    private final String mAddress;
    private final String mRadius;
    private final String mLocation;
    private final String mSessionToken;

    public AutocompleteBody(String key, String address, String cityBoundaries, String userLatLng, String sessionToken) {
        super(null);
        mKey = key;
        mAddress = address;
        mRadius = cityBoundaries;
        mLocation = userLatLng;
        mSessionToken = sessionToken;
    }

    public String getKey() {
        return mKey;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getRadius() {
        return mRadius;
    }

    public String getSessionToken() {
        return mSessionToken;
    }
}
