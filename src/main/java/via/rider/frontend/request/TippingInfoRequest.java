package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.TippingRequest;
import via.rider.frontend.response.TippingResponse;

/** The tip options offered for the rider's ride, sending the tip chosen in the ride (a preset path or a custom value; none yet: nulls). */
public class TippingInfoRequest extends BaseNetworkRequest<TippingResponse, TippingRequest> {

    public TippingInfoRequest(Credentials credentials, Long cityId, AddressLookup cityAddressLookup, String selectedPath, Integer tipValue,
                              ResponseListener<TippingResponse> responseListener, ErrorListener errorListener) {
        super(new TippingRequest(credentials, cityId, cityAddressLookup, selectedPath, tipValue, null), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<TippingResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getTipping(getRequestBody());
    }
}
