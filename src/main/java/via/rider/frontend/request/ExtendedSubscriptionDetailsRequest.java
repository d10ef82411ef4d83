/*
 * Gets extended subscription details as a ProductCardResponse by forwarding a caller-built
 * ExtendedSubscriptionRequest.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.ExtendedSubscriptionRequest;
import via.rider.frontend.response.ProductCardResponse;

public class ExtendedSubscriptionDetailsRequest extends BaseNetworkRequest<ProductCardResponse, ExtendedSubscriptionRequest> {

    /**
     * No body is assembled here; the object the caller passes is what getRequestBody later
     * supplies.
     */
    public ExtendedSubscriptionDetailsRequest(ExtendedSubscriptionRequest request, ResponseListener<ProductCardResponse> responseListener, ErrorListener errorListener) {
        super(request, responseListener, errorListener);
    }

    /**
     * Sends the body to getExtendedSubscriptionDetails in a new Call.
     */
    @Override
    @NonNull
    protected Call<ProductCardResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getExtendedSubscriptionDetails(getRequestBody());
    }

}
