/*
 * City-scoped body that sets auto renew on or off, sent as auto_renew beside the base's
 * credentials, city and client details.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class AutoRenewRequest extends CityScopedRequest {

    /**
     * A primitive boolean, so it can never be null; false means off.
     */
    private final boolean mAutoRenew;

    @JsonCreator
    public AutoRenewRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("auto_renew") boolean autoRenew) {
        super(whosAsking, cityId, clientDetails);
        mAutoRenew = autoRenew;
    }

    @JsonProperty("auto_renew")
    public boolean isAutoRenew() {
        return mAutoRenew;
    }
}
