/*
 * Builds snap-to-roads requests for one LatLng, an interpolate flag and a key, offering
 * ProxyRequestFactory either a DirectSnapToRoadsRequest or a ProxySnapToRoadsRequest with
 * identical inputs. It labels analytics as SNAP_TO_ROADS and derives a status string from whether
 * the response holds an error object.
 */
package via.rider.frontend.geoapi;

import com.google.android.gms.maps.model.LatLng;

import via.rider.events.navigation.LocationApisResponseEvent;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.geocode.GeocodeStatus;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.SnapToRoadResponse;

/**
 * A class that is responsible for making a network call to get the latLng snapped
 * to the nearest road.
 */
public class SnapToRoadsRequest extends ProxyRequestFactory<DirectSnapToRoadsRequest, ProxySnapToRoadsRequest, SnapToRoadResponse> {

    /**
     * Set once in the constructor and read by both request builders; no method here reassigns
     * them.
     */
    private LatLng path;
    private boolean interpolate;
    private String key;

    public SnapToRoadsRequest(LatLng path, boolean interpolate, String key) {
        this.path = path;
        this.interpolate = interpolate;
        this.key = key;
    }

    @Override
    protected LocationApisResponseEvent.ApiType getWebServiceTypeForAnalytics() {
        return LocationApisResponseEvent.ApiType.SNAP_TO_ROADS;
    }

    @Override
    protected DirectSnapToRoadsRequest getDirectRequest(ResponseListener<SnapToRoadResponse> successListener, ErrorListener errorListener) {
        return new DirectSnapToRoadsRequest(
                path,
                interpolate,
                key,
                successListener,
                errorListener
        );
    }

    @Override
    protected String getGoogleStatus(SnapToRoadResponse snapToRoadResponse) {
        // Returns the error's own status string when an error object is present, otherwise the
        // GeocodeStatus OK constant's toString, so a response without an error counts as success.
        return snapToRoadResponse.getError() != null ?
                snapToRoadResponse.getError().getStatus() :
                GeocodeStatus.OK.toString();
    }

    @Override
    protected ProxySnapToRoadsRequest getProxyRequest(Credentials credentials, Long timestamp, AddressLookup addressLookup,
            ResponseListener<SnapToRoadResponse> successListener, ErrorListener errorListener) {
        // Credentials, timestamp and AddressLookup come first, then the same point, flag and key
        // as the direct request.
        return new ProxySnapToRoadsRequest(
                credentials,
                timestamp,
                addressLookup,
                path,
                interpolate,
                key,
                successListener,
                errorListener
        );
    }
}
