/*
 * Shortens an address by dropping up to its last two comma-separated parts, while keeping at least
 * the first two parts when they exist.
 */
package via.rider.util.addressformat;

public class TruncatingAddressFormatter implements AddressFormatter {
    @Override
    public String format(String fullAddress) {
        StringBuilder truncatedAddress = new StringBuilder();
        String[] splittedAddress = fullAddress.split(",");
        // Take "a,b,c,d,e": n is 5, so 3 parts stay as "a,b,c". "a,b,c" keeps 2. A single part
        // stays whole.
        int notMoreThanThis = Math.max(2, splittedAddress.length - 2);
        for (int i = 0; i < Math.min(notMoreThanThis, splittedAddress.length); ++i) {
            if (i != 0) {
                truncatedAddress.append(",");
            }

            String current = splittedAddress[i];
            truncatedAddress.append(current);
        }

        return truncatedAddress.toString();
    }
}
