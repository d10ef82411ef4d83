/*
 * Builds place details lookups for one place ID, key and session token, handing
 * ProxyRequestFactory either a DirectPlaceDetailsRequest or a ProxyPlaceDetailsRequest. The three
 * values are final, so every request made by one instance targets the same place with the same
 * token. The factory also tags analytics with the DETAILS type and turns a response's status into
 * a string.
 */
package via.rider.frontend.geoapi;

import via.rider.events.navigation.LocationApisResponseEvent;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.geocode.GeocodeStatus;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.PlaceDetailsResponse;

/**
 * A class that is responsible for making a network call to the Place Details API.
 */
public class PlaceDetailsRequest extends ProxyRequestFactory<DirectPlaceDetailsRequest, ProxyPlaceDetailsRequest, PlaceDetailsResponse> {

    // The place ID string
    private final String placeId;
    // The API key
    private final String key;
    // The session token
    private final String sessionToken;

    public PlaceDetailsRequest(String placeId, String key, String sessionToken) {
        this.placeId = placeId;
        this.key = key;
        this.sessionToken = sessionToken;
    }

    @Override
    protected LocationApisResponseEvent.ApiType getWebServiceTypeForAnalytics() {
        return LocationApisResponseEvent.ApiType.DETAILS;
    }

    @Override
    protected DirectPlaceDetailsRequest getDirectRequest(ResponseListener<PlaceDetailsResponse> successListener,
            ErrorListener errorListener) {
        // The session token is the last argument for both request types, after the listeners.
        return new DirectPlaceDetailsRequest(
                placeId,
                key,
                successListener,
                errorListener,
                sessionToken
        );
    }

    @Override
    protected String getGoogleStatus(PlaceDetailsResponse placeDetailsResponse) {
        GeocodeStatus status = placeDetailsResponse.getStatus();
        // Uses the enum constant's name, or an empty string when the response has no status, so
        // the result is never null.
        return status != null ? status.name() : "";
    }

    @Override
    protected ProxyPlaceDetailsRequest getProxyRequest(Credentials credentials, Long timestamp, AddressLookup addressLookup,
            ResponseListener<PlaceDetailsResponse> successListener, ErrorListener errorListener) {
        return new ProxyPlaceDetailsRequest(
                credentials,
                timestamp,
                addressLookup,
                placeId,
                key,
                successListener,
                errorListener,
                sessionToken
        );
    }
}
