package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import via.rider.frontend.entity.wav.WavInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.account.RiderAccount;
import via.rider.frontend.entity.config.AppConfiguration;
import via.rider.frontend.entity.config.RiderLinks;
import via.rider.frontend.entity.login.Integration;
import via.rider.frontend.entity.persona.PersonasInfo;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.rider.menu.MenuMetadata;
import via.rider.frontend.entity.subscription.SubscriptionBuyInfo;
import via.rider.frontend.entity.subscription.SubscriptionPurchaseOption;

/**
 * The rider's account as the account call returns it: the account response plus the ride count
 * after which the surcharge is waived (0: never).
 */
public class GetAccountResponse extends AccountResponse {

    private final int mWaiveSurchargeThreshold;
    private PersonasInfo mPersonas;

    @JsonCreator
    public GetAccountResponse(@JsonProperty("uuid") String uuid,
                            @JsonProperty("rider_account") RiderAccount riderAccount,
                            @JsonProperty("credit_purchase_options") List<CreditPurchaseOption> creditPurchaseOptions,
                            @JsonProperty("subscription_purchase_options") List<SubscriptionPurchaseOption> subscriptionPurchaseOptions,
                            @JsonProperty("buy_rides_info") BuyRidesInfo buyRidesInfo,
                            @JsonProperty("integrations") Map<String, Integration> integrations,
                            @JsonProperty("links") RiderLinks links,
                            @JsonProperty("app_configuration") AppConfiguration appConfigurationMap,
                            @JsonProperty("menu_metadata") MenuMetadata menuMetadata,
                            @JsonProperty("waive_surcharge_threshold") int waiveSurchargeThreshold) {
        super(uuid, riderAccount, creditPurchaseOptions, subscriptionPurchaseOptions, buyRidesInfo, integrations, links,
                appConfigurationMap, menuMetadata);
        mWaiveSurchargeThreshold = waiveSurchargeThreshold;
    }

    @JsonProperty("waive_surcharge_threshold")
    public int getWaiveSurchargeThreshold() {
        return mWaiveSurchargeThreshold;
    }

    /** The rider's profiles; null where the city offers none. */
    @JsonProperty("personas")
    public PersonasInfo getPersonas() {
        return mPersonas;
    }

    @JsonProperty("personas")
    public void setPersonas(PersonasInfo personas) {
        mPersonas = personas;
    }

    @JsonProperty("wav_info")
    private WavInfo mWavInfo;

    /** The rider's wheelchair-accessible service; null where the city offers none. */
    public WavInfo getWavInfo() {
        return mWavInfo;
    }

    @JsonProperty("buy_subscription_info")
    private SubscriptionBuyInfo mBuySubscriptionInfo;

    /** The server's auto-renew texts for the rider's pass; null where the city sells none. */
    public SubscriptionBuyInfo getBuySubscriptionInfo() {
        return mBuySubscriptionInfo;
    }

    private String message;

    /** A message for the rider that came with the account (a profile link's welcome); null when none. */
    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    @JsonProperty("message")
    public void setMessage(String message) {
        this.message = message;
    }
}
