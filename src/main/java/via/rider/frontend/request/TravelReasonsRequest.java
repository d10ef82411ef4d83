/*
 * Wraps a ready-built TravelReasonsParams body in the shared network request base. When the base
 * asks for the call, the body goes to the API's travel-reasons endpoint, and the result goes to
 * the listeners given at construction.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.params.TravelReasonsParams;
import via.rider.frontend.response.TravelReasonsResponse;

/**
 * Fetches the travel reasons the rider picks from when booking.
 */
public class TravelReasonsRequest extends BaseNetworkRequest<TravelReasonsResponse, TravelReasonsParams> {

    public TravelReasonsRequest(
            TravelReasonsParams params,
            ResponseListener<TravelReasonsResponse> responseListener,
            ErrorListener errorListener) {
        super(params, responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<TravelReasonsResponse> getCall() {
        // The body here is whatever the base hands back for the params passed to the constructor.
        return ApiProvider.getInstance().getViaAPI().getTravelReasons(getRequestBody());
    }
}
