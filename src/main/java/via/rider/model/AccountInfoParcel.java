/*
 * Carries the sign-up details between screens as a Parcelable: the fields are set once in the
 * constructor, written out by writeToParcel, and rebuilt by CREATOR through the parcel
 * constructor, which must read them in the same order.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import via.rider.frontend.entity.payment.BillingType;

/**
 * The sign-up details handed from the sign-up screen to the payment screen, which finishes the
 * account. The payment screen reads them under its own names: its address lines are the first and
 * last name, its "full name" and "country code" are what the sign-up request takes as email and phone.
 */
public class AccountInfoParcel implements Parcelable {
    private final String firstName, lastName, email, phoneNumber, password;
    private final String aboveCreditCardText, belowCreditCardText, braintreePublicKey;
    /**
     * Written last, as a Serializable, after the eight strings.
     */
    private final BillingType billingType;

    public AccountInfoParcel(String firstName, String lastName, String email, String phoneNumber, String password,
                             String aboveCreditCardText, String belowCreditCardText, String braintreePublicKey,
                             BillingType billingType) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.aboveCreditCardText = aboveCreditCardText;
        this.belowCreditCardText = belowCreditCardText;
        this.braintreePublicKey = braintreePublicKey;
        this.billingType = billingType;
    }

    protected AccountInfoParcel(Parcel in) {
        // Reads the eight strings in field order, then the billing type; the order must match
        // writeToParcel, or the values shift into the wrong fields.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), (BillingType) in.readSerializable());
    }

    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getEmail() { return email; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getPassword() { return password; }
    public BillingType getBillingType() { return billingType; }
    /**
     * These four return the same fields as the getters above; e.g. getFullName and getEmail give
     * the same string.
     */
    public String getAddressLine1() { return firstName; }
    public String getAddressLine2() { return lastName; }
    public String getFullName() { return email; }
    public String getCountryCode() { return phoneNumber; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as null and read back as null, so missing details survive the
        // trip.
        for (String s : new String[]{firstName, lastName, email, phoneNumber, password, aboveCreditCardText,
                belowCreditCardText, braintreePublicKey}) {
            dest.writeString(s);
        }
        dest.writeSerializable(billingType);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild the object; without it unparcelling fails.
     */
    public static final Creator<AccountInfoParcel> CREATOR = new Creator<AccountInfoParcel>() {
        @Override
        public AccountInfoParcel createFromParcel(Parcel in) {
            return new AccountInfoParcel(in);
        }

        @Override
        public AccountInfoParcel[] newArray(int size) {
            return new AccountInfoParcel[size];
        }
    };
}
