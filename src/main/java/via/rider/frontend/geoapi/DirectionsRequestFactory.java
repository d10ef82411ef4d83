/*
 * Stores one route's origin, destination and key, and builds either a proxied or a direct
 * directions request on demand. ProxyRequestFactory.createRequest chooses between them using the
 * Google proxy feature toggle and wraps the listeners. This class supplies the Google status and
 * the DIRECTIONS service type for the timing event.
 */
package via.rider.frontend.geoapi;

import com.google.android.gms.maps.model.LatLng;

import via.rider.events.navigation.LocationApisResponseEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.DirectionsResponse;

/**
 * Factory used to create {@link DirectionsDirectRequest}
 */

public class DirectionsRequestFactory extends ProxyRequestFactory<DirectionsDirectRequest, DirectionsProxyRequest, DirectionsResponse> {

    /**
     * These are fixed at construction, so repeated createRequest calls produce requests for the
     * same route.
     */
    private final LatLng origin;
    private final LatLng destination;
    private final String apiKey;

    public DirectionsRequestFactory(LatLng origin, LatLng destination, String apiKey) {
        this.origin = origin;
        this.destination = destination;
        this.apiKey = apiKey;
    }

    @Override
    protected DirectionsProxyRequest getProxyRequest(Credentials whosAsking, Long cityId, AddressLookup clientDetails,
                                                     ResponseListener<DirectionsResponse> responseListener, ErrorListener errorListener) {
        // Receives listeners that are already wrapped with analytics, so the request reports
        // timing without any extra code here.
        return new DirectionsProxyRequest(whosAsking, cityId, clientDetails,
                origin, destination, apiKey, responseListener, errorListener);
    }

    @Override
    protected DirectionsDirectRequest getDirectRequest(ResponseListener<DirectionsResponse> responseListener, ErrorListener errorListener) {
        // Used when the proxy toggle is off. The Google key goes directly into the Google query.
        return new DirectionsDirectRequest(origin, destination, apiKey, responseListener, errorListener);
    }

    @Override
    protected String getGoogleStatus(DirectionsResponse response) {
        // Evaluated inside the wrapped response listener before the caller's listener runs. A null
        // status would throw at toString.
        return response.getStatus().toString();
    }

    @Override
    protected LocationApisResponseEvent.ApiType getWebServiceTypeForAnalytics() {
        // Tags the timing event as a directions call.
        return LocationApisResponseEvent.ApiType.DIRECTIONS;
    }
}
