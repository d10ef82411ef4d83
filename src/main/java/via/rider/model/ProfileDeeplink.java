/*
 * Holds seven sign-up strings and reports whether both an email and a password are present. It
 * travels between Android components as a Parcelable, writing all fields as one string array and
 * reading them back by position.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/** Sign-up details handed over by a link or an identity-provider login. */
public class ProfileDeeplink implements Parcelable {

    private final String firstName;
    private final String lastName;
    private final String phoneNumber;
    private final String email;
    private final String password;
    private final String promoCode;
    private final String countryIso;

    public ProfileDeeplink(String firstName, String lastName, String phoneNumber, String email,
                           String password, String promoCode, String countryIso) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.password = password;
        this.promoCode = promoCode;
        this.countryIso = countryIso;
    }

    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getEmail() { return email; }
    public String getPassword() { return password; }
    public String getPromoCode() { return promoCode; }
    public String getCountryIso() { return countryIso; }

    /** True when the link names the account: an email and a password. */
    public boolean hasAccountDetails() {
        // TextUtils.isEmpty treats null and "" alike, so a null or empty email or password makes
        // this false.
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password);
    }

    @Override
    public int describeContents() {
        // Only strings are written, with no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of this array is the contract with createFromParcel; adding or reordering a
        // field means changing both places together.
        dest.writeStringArray(new String[]{firstName, lastName, phoneNumber, email, password, promoCode, countryIso});
    }

    public static final Creator<ProfileDeeplink> CREATOR = new Creator<ProfileDeeplink>() {
        @Override
        public ProfileDeeplink createFromParcel(Parcel in) {
            String[] v = in.createStringArray();
            // Indices 0 to 6 follow the order written in writeToParcel, and the array must hold
            // all seven entries for this indexing to succeed.
            return new ProfileDeeplink(v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
        }

        @Override
        public ProfileDeeplink[] newArray(int size) {
            return new ProfileDeeplink[size];
        }
    };
}
