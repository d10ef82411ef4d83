/*
 * Pairs the list of the rider's profiles with the id of the selected one; both are read once from
 * JSON and never reassigned. The list is stored as given, not copied, so changes made through
 * getPersonas reach this object. Either value is null when its key is missing.
 */
package via.rider.frontend.entity.persona;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/** The rider's profiles and which of them rides are booked on. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonasInfo implements Serializable {
    private final List<PersonaInfo> mPersonas;
    private final Long mSelectedPersonaId;

    @JsonCreator
    public PersonasInfo(@JsonProperty("personas") List<PersonaInfo> personas,
                        @JsonProperty("selected_persona_id") Long selectedPersonaId) {
        mPersonas = personas;
        mSelectedPersonaId = selectedPersonaId;
    }

    @JsonProperty("personas")
    public List<PersonaInfo> getPersonas() {
        return mPersonas;
    }

    @JsonProperty("selected_persona_id")
    public Long getSelectedPersonaId() {
        return mSelectedPersonaId;
    }
}
