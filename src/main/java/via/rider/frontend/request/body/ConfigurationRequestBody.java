/*
 * City-scoped body that adds a list of payment method type names to the credentials, city and
 * client details of its base.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.CityScopedRequest;

public class ConfigurationRequestBody extends CityScopedRequest {

    private final List<String> mPaymentMethodTypes;

    @JsonCreator
    public ConfigurationRequestBody(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("payment_method_types") List<String> paymentMethodTypes) {
        super(whosAsking, cityId, clientDetails);
        // The list is stored by reference, not copied, so later changes the caller makes to it
        // show up in the JSON.
        mPaymentMethodTypes = paymentMethodTypes;
    }

    @JsonProperty("payment_method_types")
    public List<String> getPaymentMethodTypes() {
        return mPaymentMethodTypes;
    }
}
