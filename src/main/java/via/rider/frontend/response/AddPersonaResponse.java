/*
 * Answers an add-persona call with the full PersonasInfo, the id of the persona just made and an
 * EmailVerificationAnnouncement, on top of ApiResponse's uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.entity.persona.PersonasInfo;

public class AddPersonaResponse extends ApiResponse {

    private final PersonasInfo mPersonas;
    /**
     * Boxed, so a missing new_persona_id stays null, and unboxing it would throw
     * NullPointerException.
     */
    private final Long mNewPersonaId;
    private final EmailVerificationAnnouncement mAnnouncement;

    /**
     * Jackson binds each argument by its JSON key; the fields are final, so the response is fixed
     * once built.
     */
    @JsonCreator
    public AddPersonaResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("personas") PersonasInfo personas,
                              @JsonProperty("new_persona_id") Long newPersonaId,
                              @JsonProperty("announcement") EmailVerificationAnnouncement announcement) {
        super(uuid);
        mPersonas = personas;
        mNewPersonaId = newPersonaId;
        mAnnouncement = announcement;
    }

    /** The rider's profiles, the new one included. */
    @JsonProperty("personas")
    public PersonasInfo getPersonas() {
        return mPersonas;
    }

    @JsonProperty("new_persona_id")
    public Long getNewPersonaId() {
        return mNewPersonaId;
    }

    /** What to tell the rider about the new profile (e.g. to verify its email); null if nothing. */
    @JsonProperty("announcement")
    public EmailVerificationAnnouncement getAnnouncement() {
        return mAnnouncement;
    }
}
