/*
 * Deletes a business profile by id: the constructor wraps the credentials, the city and the
 * persona id in one body, and getCall sends it through deletePersonaRequest.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.DeletePersonaResponse;

/** Deletes one of the rider's business profiles; the answer holds the profiles left. */
public class DeletePersonaRequest extends BaseNetworkRequest<DeletePersonaResponse, via.rider.frontend.request2.DeletePersonaRequest> {

    /**
     * cityId and personaId are both Long and the body keeps this same order, so a swap at a call
     * site compiles and sends the wrong ids.
     */
    public DeletePersonaRequest(Credentials credentials, Long cityId, AddressLookup cityAddressLookup, Long personaId,
                                ResponseListener<DeletePersonaResponse> responseListener, ErrorListener errorListener) {
        super(new via.rider.frontend.request2.DeletePersonaRequest(credentials, cityId, cityAddressLookup, personaId),
                responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<DeletePersonaResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().deletePersonaRequest(getRequestBody());
    }
}
