package via.rider.frontend.geoapi;

import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.events.navigation.LocationApisResponseEvent;
import via.rider.analytics.helper.FlagFormatter;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.response.ApiResponse;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.DeviceInfoFactory;

/**
 * A {@link ProxyRequestFactory} determines whether requests go to our back end or directly to the google API,
 * based on the Google proxy feature toggle.
 * In addition, it wraps the response and error listeners
 * with logic sending {@link LocationApisResponseEvent}s.
 *
 * This class is abstract so that the types of requests and responses can remain typed in subclasses.
 * It is generic:
 *
 * @param <DirectRequest>  type of the direct request (calls google services)
 * @param <ProxyRequest>   type of the proxy request (calls back end)
 * @param <ResponseType>   type of reponse returned by the requests
 */
public abstract class ProxyRequestFactory<
        DirectRequest extends BaseNetworkRequest,
        ProxyRequest extends GoogleProxyRequest,
        ResponseType extends ApiResponse> {


    /**
     * Wrap an error listener so that when it is invoked (due to error being received), then an error
     * event tracking that error is sent. The event includes how long the
     * request took.
     *
     * @param errorListener     wrapped error listener
     * @param isGoogleProxy     whether this was a proxy request
     * @param requestStartTime  timestamp of when the request to be wrapped started
     *
     * @return the wrapped error listener
     */
    private ErrorListener wrapErrorListenerWithAnalytics(ErrorListener errorListener, boolean isGoogleProxy, long requestStartTime) {
        // The event is tracked before the caller's listener runs, with a null Google status and
        // the front-end error in its place.
        return (error) -> {
            long duration = System.currentTimeMillis() - requestStartTime;
            EventTracker.track(
                    new LocationApisResponseEvent(FlagFormatter.toMapsApiProvider(!isGoogleProxy), getWebServiceTypeForAnalytics(), duration, null,
                            error.getFrontendError())
            );

            errorListener.onErrorResponse(error);
        };
    }

    /**
     * Wrap a {@link ResponseListener} to send an event with the result.
     *
     * @param responseListener  base listener
     * @param isGoogleProxy     is proxy feature toggle enabled
     * @param requestStartTime  timestamp of when the request to be wrapped started
     * @return wrapped listener
     */
    private ResponseListener<ResponseType> wrapResponseListenerWithAnalytics(ResponseListener<ResponseType> responseListener, boolean isGoogleProxy,
                                                                             long requestStartTime) {
        // The Google status is read from the response and the event tracked before the caller's
        // listener gets the response.
        return (response) -> {
            long duration = System.currentTimeMillis() - requestStartTime;
            EventTracker.track(
                    new LocationApisResponseEvent(FlagFormatter.toMapsApiProvider(!isGoogleProxy), getWebServiceTypeForAnalytics(), duration, getGoogleStatus(response))
            );

            responseListener.onResponse(response);
        };

    }

    /**
     * Create a proxy request if the Proxy feature toggle is turned on, otherwise a direct request
     *
     * @return created request
     */
    public BaseNetworkRequest createRequest(ResponseListener<ResponseType> responseListener, ErrorListener errorListener) {
        FeatureToggleRepository featureToggleRepository = new FeatureToggleRepository(ViaRiderApplication.getInstance());
        // The toggle is read once per call; the same value picks the branch and tags both
        // analytics events, so they always agree on which path ran.
        boolean isGoogleProxy = featureToggleRepository.isGoogleProxyEnabled();
        BaseNetworkRequest request;

        // Duration is measured from here, before the proxy branch reads credentials, city and
        // device details, until a listener fires, so it also covers any delay before the request
        // is sent.
        long requestStartTime = System.currentTimeMillis();

        // Both listeners are wrapped before branching, so proxy and direct requests report the
        // same event.
        ResponseListener<ResponseType> finalResponseListener
                = wrapResponseListenerWithAnalytics(responseListener, isGoogleProxy, requestStartTime);
        ErrorListener finalErrorListener
                = wrapErrorListenerWithAnalytics(errorListener, isGoogleProxy, requestStartTime);

        // Credentials, city and client details are read only on the proxy path; the direct path
        // needs none of them.
        if (isGoogleProxy) {
            ViaRiderApplication context = ViaRiderApplication.getInstance();

            // With no one signed in this fails with NoSuchElementException.
            Credentials credentials = (Credentials) new CredentialsRepository(context).getCredentials().get();

            CityRepository cityRepository = new CityRepository(context);
            Long cityId = cityRepository.getCity().getCityId();

            AddressLookup clientDetails = new DeviceInfoFactory(context).createRequestInfo();

            request = getProxyRequest(credentials, cityId, clientDetails, finalResponseListener, finalErrorListener);
        } else {
            request = getDirectRequest(finalResponseListener, finalErrorListener);
        }
        return request;
    }

    protected abstract ProxyRequest getProxyRequest(Credentials whosAsking, Long cityId, AddressLookup clientDetails,
                                                    ResponseListener<ResponseType> responseListener, ErrorListener errorListener);

    protected abstract DirectRequest getDirectRequest(ResponseListener<ResponseType> responseListener, ErrorListener errorListener);

    /**
     * @return the string representation of the status from google for this type of request
     */
    protected abstract String getGoogleStatus(ResponseType response);

    /**
     * @return the type of web service that this portrays (used for analytics event)
     */
    protected abstract LocationApisResponseEvent.ApiType getWebServiceTypeForAnalytics();

}
