/*
 * Sends a ride id and the option text chosen for it, plus the credentials, city id and client
 * details kept by CityScopedRequest. The values arrive through the Jackson constructor and leave
 * through getters under the same keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

/** The option the rider picked after rating a ride, for the server's follow-up text. */
public class RideFeedbackDetailsRequest extends CityScopedRequest {

    private final Long mRideId;
    /**
     * Passed through as given; nothing here checks it against any set of options.
     */
    private final String mSelectedOption;

    @JsonCreator
    public RideFeedbackDetailsRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("selected_option") String selectedOption) {
        super(whosAsking, cityId, clientDetails);
        mRideId = rideId;
        mSelectedOption = selectedOption;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("selected_option")
    public String getSelectedOption() {
        return mSelectedOption;
    }
}
