/*
 * Creates a payment session from a CreateSessionRequest that the caller builds in full. This class
 * only forwards it to BaseNetworkRequest and maps it onto the createPaymentSession endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.CreateSessionRequest;
import via.rider.frontend.response.PaymentSessionResponse;

public class CreatePaymentSessionRequest extends BaseNetworkRequest<PaymentSessionResponse, CreateSessionRequest> {

    /**
     * The caller's request object becomes the body as is, so every field value in it is set by the
     * caller.
     */
    public CreatePaymentSessionRequest(CreateSessionRequest request, ResponseListener<PaymentSessionResponse> responseListener, ErrorListener errorListener) {
        super(request, responseListener, errorListener);
    }

    /**
     * Builds a new createPaymentSession Call each time.
     */
    @Override
    @NonNull
    protected Call<PaymentSessionResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().createPaymentSession(getRequestBody());
    }

}
