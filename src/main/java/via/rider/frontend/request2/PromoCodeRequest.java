/*
 * Holds one promo code string on top of the shared credentials, city and client details. Jackson
 * maps it from promo_code, and the getter returns it under that key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class PromoCodeRequest extends CityScopedRequest {

    private final String mPromoCode;

    @JsonCreator
    public PromoCodeRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("promo_code") String promoCode) {
        super(whosAsking, cityId, clientDetails);
        // Stored as given, with no trimming or case change.
        mPromoCode = promoCode;
    }

    @JsonProperty("promo_code")
    public String getPromoCode() {
        return mPromoCode;
    }
}
