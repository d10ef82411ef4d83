package via.rider.frontend.request2;

/**
 * Place id, key and autocomplete session token of a Google place details lookup.
 */
public class ProxyPlaceDetailsBody extends BaseRequest {

    private final String mPlaceId;
    private final String mKey;
    private final String mSessionToken;

    public ProxyPlaceDetailsBody(String placeId, String key, String sessionToken) {
        super(null);
        mPlaceId = placeId;
        mKey = key;
        mSessionToken = sessionToken;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    public String getKey() {
        return mKey;
    }

    public String getSessionToken() {
        return mSessionToken;
    }
}
