package via.rider.listeners;

import via.rider.frontend.entity.subscription.SubscriptionOption;

/** The host of the subscriptions list, told which option the rider picked. */
public interface SubscriptionsListListener {
    void onOptionSelected(SubscriptionOption option, int position, boolean fromDeeplink);
}
