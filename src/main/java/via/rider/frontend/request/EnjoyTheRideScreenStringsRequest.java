/*
 * Fetches the strings for the enjoy-the-ride screen, typed as SpreadTheLoveResponse, by sending a
 * city-scoped body to getEnjoyTheRideScreenStrings.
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
import via.rider.frontend.response.SpreadTheLoveResponse;

/**
 * Shares the CityScopedRequest body type with PopupRequest, LogOutRequest and others; only the
 * endpoint and response type differ.
 */
public class EnjoyTheRideScreenStringsRequest extends BaseNetworkRequest<SpreadTheLoveResponse, CityScopedRequest> {

    public EnjoyTheRideScreenStringsRequest(Credentials credentials,
                                            Long cityId,
                                            AddressLookup cityAddressLookup,
                                            ResponseListener<SpreadTheLoveResponse> responseListener,
                                            ErrorListener errorListener) {
        // There are no screen-specific parameters; the body holds credentials, city id and lookup
        // only.
        super(new CityScopedRequest(credentials, cityId, cityAddressLookup),
                responseListener, errorListener);
    }

    /**
     * Returns a new Call on each invocation, using the API from the ApiProvider singleton.
     */
    @Override
    @NonNull
    protected Call<SpreadTheLoveResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getEnjoyTheRideScreenStrings(getRequestBody());
    }
}
