/*
 * Binds a reply holding a list of follow-us options and a promo code, both taken in by the Jackson
 * constructor and handed back unchanged.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.social.FollowUsOption;

public class PaymentMethodsResponse extends ApiResponse {

    private final List<FollowUsOption> mFollowUsOptions;
    private final String mPromoCode;

    /**
     * Either argument is null when its key is absent; no empty list or default value is put in its
     * place.
     */
    @JsonCreator
    public PaymentMethodsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("follow_us_options") List<FollowUsOption> followUsOptions,
            @JsonProperty("promo_code") String promoCode) {
        super(uuid);
        mFollowUsOptions = followUsOptions;
        mPromoCode = promoCode;
    }

    @JsonProperty("follow_us_options")
    public List<FollowUsOption> getFollowUsOptions() {
        return mFollowUsOptions;
    }

    @JsonProperty("promo_code")
    public String getPromoCode() {
        return mPromoCode;
    }
}
