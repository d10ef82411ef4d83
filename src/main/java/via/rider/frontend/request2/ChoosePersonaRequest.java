/*
 * Holds one persona id on top of the shared credentials, city and client details. Jackson reads it
 * from persona_id, and the getter writes it back under the same key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class ChoosePersonaRequest extends CityScopedRequest {

    /**
     * Boxed, so it is null when persona_id is absent.
     */
    private final Long mPersonaId;

    @JsonCreator
    public ChoosePersonaRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("persona_id") Long personaId) {
        super(whosAsking, cityId, clientDetails);
        mPersonaId = personaId;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return mPersonaId;
    }
}
