/*
 * Fetches the passenger types for a city as a PassengerCountResponse. It uses its own
 * PassengersTypesRequestBody, though that body is built from the same three values a
 * CityScopedRequest holds.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.body.PassengersTypesRequestBody;
import via.rider.frontend.response.PassengerCountResponse;

public class PassengersTypesRequest extends BaseNetworkRequest<PassengerCountResponse, PassengersTypesRequestBody> {

    /**
     * Only city context is needed; no ride or user identifiers are sent.
     */
    public PassengersTypesRequest(Credentials credentials,
                                  Long cityId,
                                  AddressLookup cityAddressLookup,
                                  ResponseListener<PassengerCountResponse> responseListener,
                                  ErrorListener errorListener) {

        super(new PassengersTypesRequestBody(credentials, cityId, cityAddressLookup), responseListener, errorListener);
    }

    /**
     * Sends the body to getPassengersTypes in a new Call per invocation.
     */
    @Override
    @NonNull
    protected Call<PassengerCountResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getPassengersTypes(getRequestBody());
    }
}
