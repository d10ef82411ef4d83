package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A way to pay, written to and read from the server by its server name.
 */
public enum PaymentMethodType {
    CREDIT_CARD("credit_card", false),
    PAYPAL("paypal", false),
    GOOGLE_PAY("google_pay", true),
    APPLE_PAY("apple_pay", true),
    VOUCHER("voucher", false),
    CASH("cash", false),
    OPAL_PAY("opal_pay", false),
    OPAL_CONNECT("opal_connect", false);

    private final String serverName;
    private final boolean noncePaymentRequired;

    PaymentMethodType(String serverName, boolean noncePaymentRequired) {
        this.serverName = serverName;
        this.noncePaymentRequired = noncePaymentRequired;
    }

    @JsonValue
    public String getServerName() {
        return serverName;
    }

    /** Whether paying this way needs a nonce from the payment provider first (only the wallets: a stored card or PayPal is charged by the backend). */
    public boolean isNoncePaymentRequired() {
        return noncePaymentRequired;
    }

    /** The type for a server name, or null for a name this app does not know. */
    @JsonCreator
    public static PaymentMethodType fromServerName(String serverName) {
        for (PaymentMethodType type : values()) {
            if (type.serverName.equalsIgnoreCase(serverName)) {
                return type;
            }
        }
        return null;
    }
}
