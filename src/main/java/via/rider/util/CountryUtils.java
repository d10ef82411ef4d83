/*
 * Resolves Country entries from CountriesProvider's list, by ISO code or by phone code, and reads
 * the SIM or network country ISO from TelephonyManager. Both lookups fall back to
 * FeatureFlags.DefaultCountry instead of returning null.
 */
package via.rider.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import via.rider.config.FeatureFlags;
import via.rider.model.Country;

public final class CountryUtils {

    public static Country findCountryByIso(Context context, String iso) {
        for (Country c : CountriesProvider.getCountries(context)) {
            // The match ignores case and the first match wins; a null iso matches nothing and
            // yields the default country.
            if (c.getIso().equalsIgnoreCase(iso)) {
                return c;
            }
        }

        return FeatureFlags.DefaultCountry.get();
    }

    public static String getNetworkCountryIso(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkCountryIso();
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimCountryIso();
    }

    public static Country findCountryByPhoneCode(Context context, String phoneCode) {
        for (Country c : CountriesProvider.getCountries(context)) {
            if (c.getPhoneCode().equalsIgnoreCase(phoneCode)) {
                return c;
            }
        }

        return FeatureFlags.DefaultCountry.get();
    }

    public static Country getCurrentCountry(Context context) {
        // The SIM country is preferred; the network country is read only when the SIM value is
        // null or empty.
        String iso = getSimCountryIso(context);
        if (TextUtils.isEmpty(iso)) {
            iso = getNetworkCountryIso(context);
        }
        return findCountryByIso(context, iso);
    }

    /**
     * Example: "(1) 212" becomes "+1212", and an input with no digits becomes just "+".
     */
    public static String formatPhoneCode(String phoneCode) {
        // keeps only the digits, prefixed with '+'
        return "+" + phoneCode.replaceAll("[^0-9]", "");
    }
}
