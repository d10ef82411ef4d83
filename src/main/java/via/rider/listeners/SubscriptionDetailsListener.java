package via.rider.listeners;

/** The host of a subscription's details: opens its terms, buys it. */
public interface SubscriptionDetailsListener {
    void onTermsClicked(String termsLink, String termsText);

    void onPurchaseClicked(Integer subscriptionId);
}
