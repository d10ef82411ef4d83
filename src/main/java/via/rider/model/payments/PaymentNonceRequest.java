package via.rider.model.payments;

/**
 * What a payment nonce is asked for: the amount in cents and its currency, whether that price is
 * final (else an estimate), and whether the nonce pays at once (a purchase or a tip) rather than
 * being kept for a later charge (a ride, a new payment method).
 */
public class PaymentNonceRequest {
    private final int amount;
    private final String currency;
    private final boolean priceFinal;
    private final boolean immediateCharge;

    public PaymentNonceRequest(int amount, String currency, boolean priceFinal, boolean immediateCharge) {
        this.amount = amount;
        this.currency = currency;
        this.priceFinal = priceFinal;
        this.immediateCharge = immediateCharge;
    }

    /** The amount in cents. */
    public int getAmount() {
        return amount;
    }

    /** The amount in currency units, e.g. 1250 cents give 12.5. */
    public double getPrice() {
        return amount / 100.0;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isPriceFinal() {
        return priceFinal;
    }

    /** A request made from these four values carries no id of its own (0: none). */
    public int getId() {
        return 0;
    }
}
