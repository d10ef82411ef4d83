package via.rider.interfaces;

/** Told when the rider toggles a subscription's auto-renewal. */
public interface AutoRenewListener {
    void onAutoRenowToggledPlaceholder();
}
