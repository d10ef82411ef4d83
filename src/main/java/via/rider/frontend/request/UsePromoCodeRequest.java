/*
 * Wraps a promo code, with the caller's credentials and city, in a PromoCodeRequest body and sends
 * it through the API's usePromoCode call. The result goes to the listeners passed in.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.PromoCodeRequest;
import via.rider.frontend.response.UsePromoCodeResponse;

/**
 * Applies a promo code to the rider's account.
 */
public class UsePromoCodeRequest extends BaseNetworkRequest<UsePromoCodeResponse, PromoCodeRequest> {

    public UsePromoCodeRequest(
            Credentials credentials,
            Long cityId,
            String promoCode,
            AddressLookup cityAddressLookup,
            ResponseListener<UsePromoCodeResponse> responseListener,
            ErrorListener errorListener) {
        // The constructor takes the code before the city lookup, but PromoCodeRequest wants the
        // lookup first, so the order changes on this line.
        super(new PromoCodeRequest(credentials, cityId, cityAddressLookup, promoCode), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<UsePromoCodeResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().usePromoCode(getRequestBody());
    }
}
