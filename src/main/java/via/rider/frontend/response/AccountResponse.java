/*
 * Arrives as one JSON body that Jackson splits into the account and the lists, map and objects
 * that the client reads back through getters under the same keys. The uuid goes to ApiResponse.
 * Every field except the rider account is final. The rider account has a setter, so code holding
 * this response can swap in a newer RiderAccount while the rest stays as received.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.account.RiderAccount;
import via.rider.frontend.entity.config.AppConfiguration;
import via.rider.frontend.entity.config.RiderLinks;
import via.rider.frontend.entity.login.Integration;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.rider.menu.MenuMetadata;
import via.rider.frontend.entity.subscription.SubscriptionPurchaseOption;

/**
 * The rider's account with the city's configuration for it: purchase options, links, integrations,
 * app configuration and menu.
 */
public class AccountResponse extends ApiResponse {

    /**
     * Not final, unlike every other field, because setRiderAccount replaces it after construction.
     */
    private RiderAccount mRiderAccount;
    /**
     * Both lists are stored as given and not copied: they are null when the key is absent and
     * empty when the body sends an empty array.
     */
    private final List<CreditPurchaseOption> mCreditPurchaseOptions;
    private final List<SubscriptionPurchaseOption> mSubscriptionPurchaseOptions;
    private final BuyRidesInfo mBuyRidesInfo;
    /**
     * Keyed by string and stored without copying; looking up a key that is not present returns
     * null.
     */
    private final Map<String, Integration> mIntegrations;
    private final RiderLinks mLinks;
    /**
     * Named as a map but typed AppConfiguration; it travels under app_configuration.
     */
    private final AppConfiguration mAppConfigurationMap;
    private final MenuMetadata mMenuMetadata;

    @JsonCreator
    public AccountResponse(@JsonProperty("uuid") String uuid,
                           @JsonProperty("rider_account") RiderAccount riderAccount,
                           @JsonProperty("credit_purchase_options") List<CreditPurchaseOption> creditPurchaseOptions,
                           @JsonProperty("subscription_purchase_options") List<SubscriptionPurchaseOption> subscriptionPurchaseOptions,
                           @JsonProperty("buy_rides_info") BuyRidesInfo buyRidesInfo,
                           @JsonProperty("integrations") Map<String, Integration> integrations,
                           @JsonProperty("links") RiderLinks links,
                           @JsonProperty("app_configuration") AppConfiguration appConfigurationMap,
                           @JsonProperty("menu_metadata") MenuMetadata menuMetadata) {
        super(uuid);
        mRiderAccount = riderAccount;
        mCreditPurchaseOptions = creditPurchaseOptions;
        mSubscriptionPurchaseOptions = subscriptionPurchaseOptions;
        mBuyRidesInfo = buyRidesInfo;
        mIntegrations = integrations;
        mLinks = links;
        mAppConfigurationMap = appConfigurationMap;
        mMenuMetadata = menuMetadata;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }

    /**
     * Replaces the account in place. Every holder of this response object sees the new value, and
     * getRiderAccount returns it from then on.
     */
    public void setRiderAccount(RiderAccount riderAccount) {
        mRiderAccount = riderAccount;
    }

    @JsonProperty("credit_purchase_options")
    public List<CreditPurchaseOption> getCreditPurchaseOptions() {
        return mCreditPurchaseOptions;
    }

    @JsonProperty("subscription_purchase_options")
    public List<SubscriptionPurchaseOption> getSubscriptionPurchaseOptions() {
        return mSubscriptionPurchaseOptions;
    }

    @JsonProperty("buy_rides_info")
    public BuyRidesInfo getBuyRidesInfo() {
        return mBuyRidesInfo;
    }

    @JsonProperty("integrations")
    public Map<String, Integration> getIntegrations() {
        return mIntegrations;
    }

    @JsonProperty("links")
    public RiderLinks getLinks() {
        return mLinks;
    }

    @JsonProperty("app_configuration")
    public AppConfiguration getAppConfigurationMap() {
        return mAppConfigurationMap;
    }

    @JsonProperty("menu_metadata")
    public MenuMetadata getMenuMetadata() {
        return mMenuMetadata;
    }
}
