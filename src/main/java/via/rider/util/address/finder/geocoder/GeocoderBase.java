package via.rider.util.address.finder.geocoder;

import android.content.Context;

import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.address.finder.AddressFinderOptions;
import via.rider.util.address.finder.AddressRequest;

/**
 * A reverse geocoder. Each lookup starts by checking the connection for its request, which makes
 * that request the current one: answers to older requests are stale.
 */
public abstract class GeocoderBase {
    protected static final Logger logger = Logger.forClass(GeocoderBase.class);
    protected final Context context;
    protected final AddressFinderOptions options;
    private AddressRequest currentRequest;

    protected GeocoderBase(Context context, AddressFinderOptions options) {
        this.context = context;
        this.options = options;
    }

    public abstract void geocode(AddressRequest request, GeocodeCallback callback, GeocodeFailureCallback errorCallback);

    /** False, with the failure reported, when there is no connection. */
    protected synchronized boolean isNetworkAvailable(AddressRequest request, GeocodeFailureCallback errorCallback) {
        currentRequest = request;
        if (NetworkUtils.isNetworkConnected(context)) {
            return true;
        }
        if (errorCallback != null) {
            errorCallback.onFailure(new IllegalStateException("No network connection"));
        }
        return false;
    }

    public synchronized boolean isRequestCurrent(AddressRequest request) {
        return request == currentRequest;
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
