/*
 * Turns an address and API key into a forward geocode request and offers ProxyRequestFactory two
 * ways to send it: a GeocodeRequest made directly to Google, or a ProxyGeocodeRequest that also
 * carries credentials, a timestamp and an AddressLookup. Both variants are built from the same two
 * final fields. The factory also reports the GEOCODE analytics type and reads a status string out
 * of a response.
 */
package via.rider.frontend.geoapi;

import via.rider.events.navigation.LocationApisResponseEvent;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.GeocodeResponse;

/**
 * A class that is responsible for making a network call to the Geocode API.
 * It can build either a direct request or a request proxied through the backend.
 */
public class GeocodeRequestFactory extends ProxyRequestFactory<GeocodeRequest, ProxyGeocodeRequest, GeocodeResponse> {

    // The address string
    private final String address;
    // The API key
    private final String apiKey;

    public GeocodeRequestFactory(String address, String apiKey) {
        this.address = address;
        this.apiKey = apiKey;
    }

    @Override
    protected LocationApisResponseEvent.ApiType getWebServiceTypeForAnalytics() {
        return LocationApisResponseEvent.ApiType.GEOCODE;
    }

    @Override
    protected GeocodeRequest getDirectRequest(ResponseListener<GeocodeResponse> successListener,
            ErrorListener errorListener) {
        // GeocodeRequest takes the key before the address, the opposite of this class's
        // constructor.
        return new GeocodeRequest(apiKey, address, successListener, errorListener);
    }

    @Override
    protected String getGoogleStatus(GeocodeResponse geocodeResponse) {
        // Calls toString on the status directly, so the response is expected to carry one.
        return geocodeResponse.getStatus().toString();
    }

    @Override
    protected ProxyGeocodeRequest getProxyRequest(Credentials credentials, Long timestamp, AddressLookup addressLookup,
            ResponseListener<GeocodeResponse> successListener, ErrorListener errorListener) {
        return new ProxyGeocodeRequest(
                credentials,
                timestamp,
                addressLookup,
                address,
                apiKey,
                successListener,
                errorListener
        );
    }
}
