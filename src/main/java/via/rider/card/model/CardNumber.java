/*
 * Strips whitespace and dashes at construction. All three number getters return that same digit
 * string, and isValid checks its length, its characters and the Luhn checksum.
 */
package via.rider.card.model;

/** A card number as entered; the digits are kept without spaces or dashes. */
public class CardNumber {

    private final String digits;

    public CardNumber(String text) {
        // A null input becomes the empty string, so the getters never return null and isValid is
        // false for it.
        digits = text == null ? "" : text.replaceAll("[\\s-]", "");
    }

    public String getValue() {
        return digits;
    }

    public String getNumber() {
        return digits;
    }

    public String getPlainNumber() {
        return digits;
    }

    public String getLastFourDigits() {
        // A number of four or fewer characters is returned whole.
        return digits.length() <= 4 ? digits : digits.substring(digits.length() - 4);
    }

    /** Length 12 to 19, digits only, and the Luhn checksum holds. */
    public boolean isValid() {
        if (digits.length() < 12 || digits.length() > 19 || !digits.chars().allMatch(Character::isDigit)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            // i counts from the rightmost digit, and every digit at an odd i is doubled, minus 9
            // when the result passes 9. For "4111111111111111", the seven odd-position ones give 2
            // each (14), the leading 4 gives 8, and the eight even-position ones give 8, for a sum
            // of 30, so the number is valid.
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    @Override
    public String toString() {
        return digits;
    }
}
