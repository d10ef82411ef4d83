package via.rider.util.address.finder;

/** How an address lookup behaves: with fallback on, a failed lookup retries the request's fallback. */
public class AddressFinderOptions {
    private final boolean fallbackEnabled;

    public AddressFinderOptions(boolean fallbackEnabled) {
        this.fallbackEnabled = fallbackEnabled;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }
}
