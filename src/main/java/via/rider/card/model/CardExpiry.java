package via.rider.card.model;

/** A card's expiry as entered: two-digit month and two-digit year ("MM/YY"). */
public class CardExpiry {

    private final String month;
    private final String year;

    public CardExpiry(String month, String year) {
        this.month = month;
        this.year = year;
    }

    /** Parses "MM/YY" or "MMYY"; null when the text has another form. */
    public static CardExpiry parse(String text) {
        String digits = text == null ? "" : text.replace("/", "").trim();
        if (digits.length() != 4 || !digits.chars().allMatch(Character::isDigit)) {
            return null;
        }
        return new CardExpiry(digits.substring(0, 2), digits.substring(2));
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public String getFormatted() {
        return month + "/" + year;
    }

    @Override
    public String toString() {
        return getFormatted();
    }
}
