/*
 * Holds one autocomplete query's inputs and hands them to whichever request
 * ProxyRequestFactory.createRequest picks. That is the back-end proxy request when the Google
 * proxy toggle is on, and the direct Google request otherwise. It also supplies the status string
 * and service type that the base class puts in the timing analytics event sent for each response.
 */
package via.rider.frontend.geoapi;

import via.rider.events.navigation.LocationApisResponseEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.AutocompleteResponse;

/**
 * Factory used to create {@link AutocompleteDirectRequest}s
 *
 */

public class AutocompleteRequestFactory extends ProxyRequestFactory<AutocompleteDirectRequest, AutocompleteProxyRequest, AutocompleteResponse> {

    /**
     * These are set once in the constructor and passed unchanged into every request this factory
     * creates.
     */
    private final String address;
    private final String key;
    private final String radius;
    private final String location;
    private final String sessionToken;

    public AutocompleteRequestFactory(String address, String key, String radius, String location, String sessionToken) {
        this.address = address;
        this.key = key;
        this.radius = radius;
        this.location = location;
        this.sessionToken = sessionToken;
    }


    @Override
    protected AutocompleteProxyRequest getProxyRequest(Credentials whosAsking, Long cityId, AddressLookup clientDetails,
                                                       ResponseListener<AutocompleteResponse> responseListener, ErrorListener errorListener) {
        // The radius and location values fill the request's cityBoundaries and userLatLng slots,
        // in that order. The same mapping is used for the direct request.
        return new AutocompleteProxyRequest(whosAsking, cityId, clientDetails,
                address, key, radius, location, responseListener, errorListener, sessionToken);
    }

    @Override
    protected AutocompleteDirectRequest getDirectRequest(ResponseListener<AutocompleteResponse> responseListener, ErrorListener errorListener) {
        return new AutocompleteDirectRequest(address, key, radius, location, responseListener, errorListener, sessionToken);
    }

    @Override
    protected String getGoogleStatus(AutocompleteResponse response) {
        // This runs inside the wrapped response listener, before the caller's listener. If
        // getStatus returned null, the toString call would throw before the caller saw the
        // response.
        return response.getStatus().toString();
    }

    @Override
    protected LocationApisResponseEvent.ApiType getWebServiceTypeForAnalytics() {
        // Labels the analytics event so that autocomplete timings can be told apart from
        // directions timings.
        return LocationApisResponseEvent.ApiType.AUTOCOMPLETE;
    }


}
