/*
 * Submits a post-ride tip: the constructor packs the chosen path, the tip value and the payment
 * info with credentials and city into a TippingRequest, and getCall sends it to
 * getPostRideTipping.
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
import via.rider.frontend.request2.TippingRequest;
import via.rider.frontend.response.TippingResponse;

/**
 * Sends the tip chosen after a ride: a preset path or a custom value.
 */
public class PostRideTipRequest extends BaseNetworkRequest<TippingResponse, TippingRequest> {

    /**
     * tipValue is a boxed Integer, so it can be null; neither it nor selectedPath is checked here,
     * and both pass to the body as given.
     */
    public PostRideTipRequest(
            Credentials credentials,
            Long cityId,
            AddressLookup cityAddressLookup,
            String selectedPath,
            Integer tipValue,
            PaymentInfo paymentInfo,
            ResponseListener<TippingResponse> responseListener,
            ErrorListener errorListener) {
        super(new TippingRequest(credentials, cityId, cityAddressLookup, selectedPath, tipValue, paymentInfo), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<TippingResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getPostRideTipping(getRequestBody());
    }
}
