/*
 * City-scoped body that carries a new persona's details under persona_details, beside the
 * credentials, city and client details of its base.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.request2.CityScopedRequest;

public class AddPersonaRequestBody extends CityScopedRequest {

    private final PersonaInfo mPersonaDetails;

    /**
     * The parameters come in the order credentials, persona, city, client details, unlike the
     * sibling bodies here that put the city second.
     */
    @JsonCreator
    public AddPersonaRequestBody(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("persona_details") PersonaInfo personaDetails,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mPersonaDetails = personaDetails;
    }

    @JsonProperty("persona_details")
    public PersonaInfo getPersonaDetails() {
        return mPersonaDetails;
    }
}
