/*
 * Carries a current and a new password alongside the shared credentials, city and client details.
 * Jackson maps them from current_password and new_password, and the getters return them under the
 * same keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class ChangePasswordRequest extends CityScopedRequest {

    private final String mCurrentPassword;
    private final String mNewPassword;

    @JsonCreator
    public ChangePasswordRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("current_password") String currentPassword,
            @JsonProperty("new_password") String newPassword) {
        // Both passwords are stored exactly as passed; this constructor does no comparison,
        // trimming or null check, so a missing key reaches the getter as null.
        super(whosAsking, cityId, clientDetails);
        mCurrentPassword = currentPassword;
        mNewPassword = newPassword;
    }

    @JsonProperty("current_password")
    public String getCurrentPassword() {
        return mCurrentPassword;
    }

    @JsonProperty("new_password")
    public String getNewPassword() {
        return mNewPassword;
    }
}
