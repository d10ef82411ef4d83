/*
 * Holds a phone number with its country ISO code and dialing code, and builds an E.164 string from
 * them.
 */
package via.rider.frontend.entity.phone;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A phone number with its country.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneDetails implements Serializable {
    @JsonProperty("country_iso")
    private String mCountryIso;
    @JsonProperty("phone_number")
    private String mPhoneNumber;
    private String mCountryPhoneCode;

    @JsonCreator
    public PhoneDetails(@JsonProperty("country_iso") String countryIso,
                        @JsonProperty("phone_number") String phoneNumber,
                        @JsonProperty("country_phone_code") String countryPhoneCode) {
        mCountryIso = countryIso;
        mPhoneNumber = phoneNumber;
        mCountryPhoneCode = countryPhoneCode;
    }

    @JsonProperty("country_phone_code")
    public String getCountryPhoneCode() {
        return mCountryPhoneCode;
    }

    /** The number in E.164 form: "+", the country code and the national number, digits only. */
    @JsonIgnore
    public String getE164Format() {
        String code = mCountryPhoneCode == null ? "" : mCountryPhoneCode.replaceAll("\\D", "");
        String number = mPhoneNumber == null ? "" : mPhoneNumber.replaceAll("\\D", "");
        // A number that already starts with "+" is treated as complete, and the country code is
        // ignored. For example, " +1 555-0100" gives "+15550100".
        if (mPhoneNumber != null && mPhoneNumber.trim().startsWith("+")) {
            return "+" + number;
        }
        // Drops one leading zero before prefixing the country code. For example, code "+44" and
        // number "020 555" give the digits "44" and "020555", then "20555", and the result
        // "+4420555". With both fields null, the result is just "+".
        if (number.startsWith("0")) {
            number = number.substring(1);
        }
        return "+" + code + number;
    }
}
