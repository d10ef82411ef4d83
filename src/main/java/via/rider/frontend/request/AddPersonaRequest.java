/*
 * Adds a persona for the rider through the addPersonaRequest endpoint. Unlike most requests here,
 * it installs its own retry policy in the constructor, right after the body and listeners are
 * handed to the base class.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.RetryPolicy;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.request.body.AddPersonaRequestBody;
import via.rider.frontend.response.AddPersonaResponse;

public class AddPersonaRequest extends BaseNetworkRequest<AddPersonaResponse, AddPersonaRequestBody> {

    public AddPersonaRequest(Credentials credentials, PersonaInfo personaDetails, Long cityId, AddressLookup cityAddressLookup, ResponseListener<AddPersonaResponse> listener, ErrorListener errorListener) {
        super(new AddPersonaRequestBody(credentials, personaDetails, cityId, cityAddressLookup), listener, errorListener);

        // The settings are fixed: an initial delay of 3, a multiplier of 2 and at most 2 retries.
        // RouteRequest uses the same delay and multiplier but allows 3 retries.
        setRetryPolicy(RetryPolicy.newBuilder()
                .withInitialDelay(3)
                .withMaxRetries(2)
                .withRetryMultiplier(2)
                .build());
    }

    /**
     * Sends the stored body to addPersonaRequest, building a fresh Call per invocation.
     */
    @NonNull
    @Override
    protected Call<AddPersonaResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().addPersonaRequest(getRequestBody());
    }
}
