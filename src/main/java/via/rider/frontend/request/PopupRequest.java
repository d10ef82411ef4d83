/*
 * Asks for a popup for a city by sending the shared CityScopedRequest body to getPopup, typing the
 * result as PopupResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.response.PopupResponse;

public class PopupRequest extends BaseNetworkRequest<PopupResponse, CityScopedRequest> {

    /**
     * Takes only credentials, city id and lookup, besides the two listeners.
     */
    public PopupRequest(Credentials credentials,
                        Long cityId,
                        AddressLookup cityAddressLookup,
                        ResponseListener<PopupResponse> responseListener,
                        ErrorListener errorListener) {
        super(new CityScopedRequest(credentials, cityId, cityAddressLookup),
                responseListener, errorListener);
    }

    /**
     * Each invocation builds a new Call from the ApiProvider singleton's API.
     */
    @Override
    @NonNull
    protected Call<PopupResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getPopup(getRequestBody());
    }
}
