/*
 * Builds the update-persona body from the city-scoped credentials, a persona and payment info, and
 * sends it through the API's updatePersonaRequest call. There are two constructors and both end in
 * the same body. The full one takes the whole persona and payment. The short one calls the full
 * one with a persona built from an id alone and no payment.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.UpdatePersonaResponse;

/**
 * Updates a profile, e.g. its default payment method.
 */
public class UpdatePersonaRequest extends BaseNetworkRequest<UpdatePersonaResponse, via.rider.frontend.request2.UpdatePersonaRequest> {

    public UpdatePersonaRequest(
            Credentials credentials,
            Long cityId,
            AddressLookup cityAddressLookup,
            PersonaInfo persona,
            PaymentInfo paymentInfo,
            ResponseListener<UpdatePersonaResponse> responseListener,
            ErrorListener errorListener) {
        // The body type has the same simple name as this class, so it must be written fully
        // qualified here; importing it would clash with this class.
        super(new via.rider.frontend.request2.UpdatePersonaRequest(credentials, cityId, cityAddressLookup, persona, paymentInfo), responseListener, errorListener);
    }

    /** Switches the rider to the profile with this id: the profile goes with nothing but its id. */
    public UpdatePersonaRequest(Credentials credentials, Long cityId, AddressLookup cityAddressLookup, Long personaId,
            ResponseListener<UpdatePersonaResponse> responseListener, ErrorListener errorListener) {
        // Every persona field but the id is null and the payment is null, so the body carries only
        // which profile to switch to.
        this(credentials, cityId, cityAddressLookup, new PersonaInfo(personaId, null, null, null, null, null), null,
                responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<UpdatePersonaResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().updatePersonaRequest(getRequestBody());
    }
}
