/*
 * Sends a configuration id, a location type and an account id together with credentials. It
 * extends BaseRequest, which gets only the client details, so the class holds the credentials
 * itself under whos_asking and carries no city id. Jackson builds it through the annotated
 * constructor, and each getter writes its value back under its snake_case key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.LocationType;

public class ManualSelectionRequest extends BaseRequest {

    private final Credentials mCredentials;
    /**
     * Primitive int, so an absent configuration_id gives 0 instead of null.
     */
    private final int mConfigurationId;
    /**
     * Enum-style LocationType, serialized by whatever Jackson mapping that type has.
     */
    private final LocationType mLocationType;
    private final Long mAccountId;

    @JsonCreator
    public ManualSelectionRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("configuration_id") int configurationId,
            @JsonProperty("location_type") LocationType locationType,
            @JsonProperty("account_id") Long accountId) {
        // The client details go to the base class; credentials, configuration id, location type
        // and account id stay in this class's own fields.
        super(clientDetails);
        mCredentials = whosAsking;
        mConfigurationId = configurationId;
        mLocationType = locationType;
        mAccountId = accountId;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("configuration_id")
    public int getConfigurationId() {
        return mConfigurationId;
    }

    @JsonProperty("location_type")
    public LocationType getLocationType() {
        return mLocationType;
    }

    @JsonProperty("account_id")
    public Long getAccountId() {
        return mAccountId;
    }
}
