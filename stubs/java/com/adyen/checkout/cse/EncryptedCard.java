// Stand-in for the card payment provider's checkout library (served only on the old support library); see README "Stand-ins".
package com.adyen.checkout.cse;

/** The card as the provider's tokens; the number's token is the nonce the backend takes. */
public final class EncryptedCard {
    private final String number, securityCode, expiryMonth, expiryYear;

    public EncryptedCard(String number, String securityCode, String expiryMonth, String expiryYear) {
        this.number = number;
        this.securityCode = securityCode;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

    public String getEncryptedNumber() {
        return number;
    }

    public String getEncryptedSecurityCode() {
        return securityCode;
    }

    public String getEncryptedExpiryMonth() {
        return expiryMonth;
    }

    public String getEncryptedExpiryYear() {
        return expiryYear;
    }
}
