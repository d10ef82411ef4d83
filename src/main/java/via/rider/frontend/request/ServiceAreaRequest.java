/*
 * Fetches a service area: subclasses supply a prepared body and listeners, and getCall sends that
 * body through getServiceArea.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.ServiceAreaResponse;

/**
 * Abstract although it leaves nothing unimplemented, so only subclasses can be instantiated.
 */
public abstract class ServiceAreaRequest extends BaseNetworkRequest<ServiceAreaResponse,
        via.rider.frontend.request.body.ServiceAreaRequest> {

    public ServiceAreaRequest(final via.rider.frontend.request.body.ServiceAreaRequest request,
                              final ResponseListener<ServiceAreaResponse> responseListener,
                              final ErrorListener errorListener) {
        super(request, responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ServiceAreaResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getServiceArea(getRequestBody());
    }
}
