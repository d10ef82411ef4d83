package via.rider.listeners;

/** The host of the active subscription screen, told when the rider confirms the auto-renewal change. */
public interface ActiveSubscriptionListener {
    void onAutoRenewConfirmed();
}
