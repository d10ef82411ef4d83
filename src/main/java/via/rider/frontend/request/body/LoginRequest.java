/*
 * Login body holding an account id and password, the chosen city by id and by coordinates, and the
 * client details. It extends the plain BaseRequest, so it sends no whos_asking credentials; the
 * account id and password are sent instead, and the city id is stored in this class.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request2.BaseRequest;

public class LoginRequest extends BaseRequest {

    /**
     * The account id is a String here, unlike the Long account ids in the other bodies.
     */
    private final String mAccountId;
    private final String mAccountPassword;
    private final Long mCityId;
    private final CoordinatePair mSelectedCityLatLng;

    @JsonCreator
    public LoginRequest(
            @JsonProperty("account_id") String accountId,
            @JsonProperty("account_password") String accountPassword,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("selected_city_lat_lng") CoordinatePair selectedCityLatLng) {
        // The base holds only the client details, and its getter leaves them out of the JSON when
        // they are null.
        super(clientDetails);
        mAccountId = accountId;
        mAccountPassword = accountPassword;
        mCityId = cityId;
        mSelectedCityLatLng = selectedCityLatLng;
    }

    @JsonProperty("account_id")
    public String getAccountId() {
        return mAccountId;
    }

    @JsonProperty("account_password")
    public String getAccountPassword() {
        return mAccountPassword;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("selected_city_lat_lng")
    public CoordinatePair getSelectedCityLatLng() {
        return mSelectedCityLatLng;
    }
}
