package via.rider.frontend;

/**
 * Features whose toggles the app asks the backend for, by their backend name.
 */
public enum ConfigFeature {
    SUPPORTED_PAYMENT_METHODS("supported_payment_methods");

    private final String mName;

    ConfigFeature(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
