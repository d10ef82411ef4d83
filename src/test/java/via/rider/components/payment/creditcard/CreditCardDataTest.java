/*
 * Checks when CreditCardData is valid: the number must pass the Luhn check, the expiry must parse
 * to a real future month, and the code must have three or four digits. It also checks that dashes
 * in the number do not affect the last four digits.
 */
package via.rider.components.payment.creditcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import via.rider.card.model.CardExpiry;

public class CreditCardDataTest {

    @Test
    public void validNeedsLuhnNumberFutureExpiryAndThreeOrFourDigitCode() {
        CardExpiry future = CardExpiry.parse("12/99");
        assertTrue(new CreditCardData("4111 1111 1111 1111", future, "123").isValid());
        // Changing the final digit breaks the Luhn checksum.
        assertFalse(new CreditCardData("4111 1111 1111 1112", future, "123").isValid());
        assertFalse(new CreditCardData("4111111111111111", CardExpiry.parse("01/20"), "123").isValid());
        // Month 13 makes the expiry invalid even though the year is in the future.
        assertFalse(new CreditCardData("4111111111111111", CardExpiry.parse("13/99"), "123").isValid());
        assertFalse(new CreditCardData("4111111111111111", future, "12").isValid());
        CreditCardData card = new CreditCardData("4111-1111-1111-1111", future, "1234");
        assertEquals("1111", card.getCardNumber().getLastFourDigits());
        // toString separates month and year with a slash; removing it gives "1299".
        assertEquals("1299", card.getExpiration().toString().replace("/", ""));
    }
}
