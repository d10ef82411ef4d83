/*
 * Removes the Japanese prefix from addresses that start with it and returns all others unchanged.
 */
package via.rider.util.addressformat;

public class JapanesePrefixFormatter implements AddressFormatter {
    private static final String JAPANESE_PREFIX = "日本、";

    @Override
    public String format(String fullAddress) {
        if (fullAddress.startsWith(JAPANESE_PREFIX)) {
            // replace removes every occurrence of the prefix, not only the leading one.
            return fullAddress.replace(JAPANESE_PREFIX, "");
        } else {
            return fullAddress;
        }
    }
}
