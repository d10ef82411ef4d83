package via.rider.util.address.finder.geocoder;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import via.rider.model.AddressType;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.address.finder.AddressFinderOptions;
import via.rider.util.address.finder.AddressRequest;

/**
 * A reverse geocoder. Each lookup starts by checking the connection for its request, which makes
 * that request the current one of its address type: answers to older requests of that type are stale.
 */
public abstract class GeocoderBase {
    protected static final Logger logger = Logger.forClass(GeocoderBase.class);
    protected final Context context;
    protected final AddressFinderOptions options;
    private AddressRequest currentRequest;
    private final Map<AddressType, AddressRequest> currentOfType = new HashMap<>();

    protected GeocoderBase(Context context, AddressFinderOptions options) {
        this.context = context;
        this.options = options;
    }

    public abstract void geocode(AddressRequest request, GeocodeCallback callback, GeocodeFailureCallback errorCallback);

    /** False, with the failure reported, when there is no connection. */
    protected synchronized boolean isNetworkAvailable(AddressRequest request, GeocodeFailureCallback errorCallback) {
        currentRequest = request;
        currentOfType.put(request.getType(), request);
        if (NetworkUtils.isNetworkConnected(context)) {
            return true;
        }
        if (errorCallback != null) {
            errorCallback.onFailure(new IllegalStateException("No network connection"));
        }
        return false;
    }

    public synchronized boolean isRequestCurrent(AddressRequest request) {
        return request == currentOfType.get(request.getType());
    }

    /** The current request's fallback as a request of its own, when fallback is on and it has one. */
    public synchronized AddressRequest getFallbackRequest() {
        if (currentRequest == null || options == null || !options.isFallbackEnabled()
                || currentRequest.getFallbackAddress() == null) {
            return null;
        }
        return new AddressRequest(currentRequest.getFallbackAddress(), currentRequest.getType());
    }

    /** Looks up the fallback in place of the original request; failures of the fallback go unreported. */
    public void geocodeWithFallback(AddressRequest fallback, AddressRequest original, GeocodeCallback callback) {
        if (fallback != null) {
            logger.info("Geocoding the fallback of" + original.getDescription());
            geocode(fallback, callback, null);
        }
    }
}
