// Stand-in for the card payment provider's checkout library (served only on the old support library); see README "Stand-ins".
package com.adyen.checkout.cse;

/** The card's plain fields, before the provider turns them into tokens. */
public final class Card {
    final String number, securityCode;
    final int expiryMonth, expiryYear;

    private Card(Builder b) {
        number = b.number;
        securityCode = b.securityCode;
        expiryMonth = b.expiryMonth;
        expiryYear = b.expiryYear;
    }

    public String getNumber() {
        return number;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public static final class Builder {
        String number, securityCode;
        int expiryMonth, expiryYear;

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setExpiryDate(int month, int year) {
            expiryMonth = month;
            expiryYear = year;
            return this;
        }

        public Builder setSecurityCode(String securityCode) {
            this.securityCode = securityCode;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
