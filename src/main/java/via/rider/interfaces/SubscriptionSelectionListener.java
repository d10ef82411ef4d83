package via.rider.interfaces;

/** Marks a screen that hosts the subscription choice. */
public interface SubscriptionSelectionListener {
}
