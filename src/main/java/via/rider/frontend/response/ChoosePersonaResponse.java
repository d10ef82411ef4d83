/*
 * Reply to choosing a persona. Jackson passes the uuid and the "personas" object to the
 * constructor, and the getter exposes that object unchanged.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.persona.PersonasInfo;

public class ChoosePersonaResponse extends ApiResponse {

    /**
     * Null when the reply has no "personas" key.
     */
    private final PersonasInfo mPersonas;

    @JsonCreator
    public ChoosePersonaResponse(@JsonProperty("uuid") String uuid, @JsonProperty("personas") PersonasInfo personas) {
        super(uuid);
        mPersonas = personas;
    }

    /** The rider's profiles after the change. */
    @JsonProperty("personas")
    public PersonasInfo getPersonas() {
        return mPersonas;
    }
}
