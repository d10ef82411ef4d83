/*
 * Names the card to remove by its card_id, alongside the credentials, city id and client details
 * that CityScopedRequest holds. Jackson reads and writes it through the annotated constructor and
 * getter.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class RemoveCreditCardRequest extends CityScopedRequest {

    /**
     * Null when card_id is absent from the JSON.
     */
    private final Long mCardId;

    @JsonCreator
    public RemoveCreditCardRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("card_id") Long cardId) {
        super(whosAsking, cityId, clientDetails);
        mCardId = cardId;
    }

    @JsonProperty("card_id")
    public Long getCardId() {
        return mCardId;
    }
}
