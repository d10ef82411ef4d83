/*
 * Holds one card entry, wrapping the raw number in a CardNumber, and decides whether it is
 * complete. isValid joins the number's own check, an expiry check against the device clock and a
 * digits-only code check. Several getters return the same expiry or the same code.
 */
package via.rider.components.payment.creditcard;

import java.util.Calendar;

import via.rider.card.model.CardExpiry;
import via.rider.card.model.CardNumber;

/** What the rider entered in the card form: number, expiry and security code. */
public class CreditCardData {

    private final CardNumber cardNumber;
    private final CardExpiry expiry;
    private final String cvv;

    public CreditCardData(String cardNumber, CardExpiry expiry, String cvv) {
        this.cardNumber = new CardNumber(cardNumber);
        this.expiry = expiry;
        this.cvv = cvv;
    }

    public CardNumber getCardNumber() {
        return cardNumber;
    }

    public CardExpiry getExpiry() {
        return expiry;
    }

    public CardExpiry getExpiration() {
        return expiry;
    }

    public CardExpiry getExpiryDate() {
        return expiry;
    }

    public boolean hasExpiry() {
        return expiry != null;
    }

    public String getCvv() {
        return cvv;
    }

    public String getSecurityCode() {
        return cvv;
    }

    /** A valid number, an expiry month 1-12 not before this month, and a 3- or 4-digit code. */
    public boolean isValid() {
        return cardNumber.isValid() && isExpiryValid() && cvv != null && cvv.matches("\\d{3,4}");
    }

    private boolean isExpiryValid() {
        if (expiry == null) {
            return false;
        }
        try {
            int month = Integer.parseInt(expiry.getMonth());
            // The year field is read as two digits after 2000: 05/27 gives month 5 and year 2027,
            // which passes in any month of 2027 up to May.
            int year = 2000 + Integer.parseInt(expiry.getYear());
            Calendar now = Calendar.getInstance();
            // Calendar months start at 0, hence the +1.
            int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
            return month >= 1 && month <= 12 && (year > thisYear || (year == thisYear && month >= thisMonth));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
