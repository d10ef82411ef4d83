/*
 * Builds reverse geocode requests for one coordinate string and key, giving ProxyRequestFactory
 * either a DirectReverseGeocodeRequest or a ProxyReverseGeocodeRequest made from the same final
 * fields. It tags analytics with REVERSE_GEOCODE and turns a GeocodeResponse status into a string.
 */
package via.rider.frontend.geoapi;

import via.rider.events.navigation.LocationApisResponseEvent;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.GeocodeResponse;

/**
 * A class that is responsible for making a network call to the Reverse Geocode API.
 */
public class ReverseGeocodeRequest extends ProxyRequestFactory<DirectReverseGeocodeRequest, ProxyReverseGeocodeRequest, GeocodeResponse> {

    // The latlng string
    private final String latLng;
    // The API key
    private final String apiKey;

    public ReverseGeocodeRequest(String latLng, String apiKey) {
        this.latLng = latLng;
        this.apiKey = apiKey;
    }

    @Override
    protected LocationApisResponseEvent.ApiType getWebServiceTypeForAnalytics() {
        return LocationApisResponseEvent.ApiType.REVERSE_GEOCODE;
    }

    @Override
    public DirectReverseGeocodeRequest getDirectRequest(ResponseListener<GeocodeResponse> successListener,
            ErrorListener errorListener) {
        // Passes latLng then key; DirectReverseGeocodeRequest swaps them when it builds its body.
        return new DirectReverseGeocodeRequest(
                latLng,
                apiKey,
                successListener,
                errorListener
        );
    }

    @Override
    protected String getGoogleStatus(GeocodeResponse reverseGeocodeResponse) {
        // Calls toString on the status directly, so the response must carry one;
        // PlaceDetailsRequest instead maps a missing status to an empty string.
        return reverseGeocodeResponse.getStatus().toString();
    }

    @Override
    protected ProxyReverseGeocodeRequest getProxyRequest(Credentials credentials, Long timestamp, AddressLookup addressLookup,
            ResponseListener<GeocodeResponse> successListener, ErrorListener errorListener) {
        // Same argument order as the direct request, with credentials, timestamp and AddressLookup
        // added in front.
        return new ProxyReverseGeocodeRequest(
                credentials,
                timestamp,
                addressLookup,
                latLng,
                apiKey,
                successListener,
                errorListener
        );
    }
}
