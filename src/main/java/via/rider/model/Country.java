package via.rider.model;

import java.io.Serializable;

/** A country the rider's phone number can belong to: ISO code, dialling code and flag. */
public class Country implements Serializable {
    private final String iso;
    private final String phoneCode;
    private final int flagResId;

    public Country(String iso, String phoneCode, int flagResId) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.flagResId = flagResId;
    }

    public String getIso() {
        return iso;
    }

    /** The dialling code with its plus, e.g. "+1". */
    public String getPhoneCode() {
        return phoneCode;
    }

    /** The flag image; 0 where the app ships none. */
    public int getFlagResId() {
        return flagResId;
    }
}
