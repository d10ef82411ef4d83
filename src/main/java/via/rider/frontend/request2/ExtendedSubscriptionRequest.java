/*
 * Holds one subscription id on top of the shared credentials, city and client details. Jackson
 * maps it from subscription_id, and the getter returns it under that key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

/** Asks for the product card (details) of one pass option. */
public class ExtendedSubscriptionRequest extends CityScopedRequest {

    /**
     * Boxed, so it is null when subscription_id is absent.
     */
    private final Long mSubscriptionId;

    @JsonCreator
    public ExtendedSubscriptionRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("subscription_id") Long subscriptionId) {
        super(whosAsking, cityId, clientDetails);
        mSubscriptionId = subscriptionId;
    }

    @JsonProperty("subscription_id")
    public Long getSubscriptionId() {
        return mSubscriptionId;
    }
}
