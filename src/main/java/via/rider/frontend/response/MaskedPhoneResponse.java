package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class MaskedPhoneResponse extends ApiResponse {

    @JsonCreator
    public MaskedPhoneResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }

    @JsonProperty("masked_phone")
    private String mMaskedPhone;

    /** The number that reaches the driver without showing the driver's own. */
    public String getMaskedPhone() {
        return mMaskedPhone;
    }
}
