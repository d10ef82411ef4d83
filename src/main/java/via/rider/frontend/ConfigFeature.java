package via.rider.frontend;

/** Parts of the configuration a request asks the backend to include in its answer. */
public enum ConfigFeature {
    SUPPORTED_PAYMENT_METHODS
}
