/*
 * Sends the auto-refill flag and payment info to setAutoRefill. The body class has the same simple
 * name as this class, so it is written fully qualified throughout.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.AutoRefillResponse;

/**
 * Turns the automatic refill of ride credit on or off, with the payment to refill from.
 */
public class AutoRefillRequest extends BaseNetworkRequest<AutoRefillResponse, via.rider.frontend.request2.AutoRefillRequest> {

    public AutoRefillRequest(
            Credentials credentials,
            Long cityId,
            boolean autoRefill,
            AddressLookup cityAddressLookup,
            PaymentInfo paymentNonce,
            ResponseListener<AutoRefillResponse> responseListener,
            ErrorListener errorListener) {
        // The body takes cityId and the lookup before autoRefill, so the constructor's order
        // differs from the body's; paymentNonce is passed along as given.
        super(new via.rider.frontend.request2.AutoRefillRequest(credentials, cityId, cityAddressLookup, autoRefill, paymentNonce), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<AutoRefillResponse> getCall() {
        // A new Call is built on each invocation, so the same body is sent every time this runs.
        return ApiProvider.getInstance().getViaAPI().setAutoRefill(getRequestBody());
    }
}
