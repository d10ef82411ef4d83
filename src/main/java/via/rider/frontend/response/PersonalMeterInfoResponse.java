/*
 * Binds a reply carrying a PersonalMeter, which Jackson writes into the annotated field after the
 * uuid-only constructor runs.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.ride.PersonalMeter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PersonalMeterInfoResponse extends ApiResponse {

    @JsonCreator
    public PersonalMeterInfoResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }

    /**
     * The JSON key comes from this field's annotation, not from the getter's name; the field stays
     * null if the key is absent.
     */
    @JsonProperty("personal_meter")
    private PersonalMeter mPersonalMeter;

    /** The ride's running fare. */
    public PersonalMeter getPersonalMeterInfo() {
        return mPersonalMeter;
    }
}
