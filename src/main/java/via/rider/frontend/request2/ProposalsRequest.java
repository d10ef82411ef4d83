/*
 * Holds nothing beyond the caller's credentials, city id and client details, which Jackson fills
 * from their keys and the constructor passes unchanged to CityScopedRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class ProposalsRequest extends CityScopedRequest {

    @JsonCreator
    public ProposalsRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        super(whosAsking, cityId, clientDetails);
    }
}
