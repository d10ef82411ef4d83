/*
 * On the first call, builds one Country for each region the PhoneNumberUtil library supports. Each
 * Country holds the ISO code, its "+"-prefixed calling code and a flag resource. The list is
 * sorted by ISO code, made unmodifiable and cached, so later calls return the same list.
 */
package via.rider.util;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import via.rider.model.Country;

import viavan.rider.R;

/** Every country with a dialling code, by ISO code, built once from the phone-number library. */
public final class CountriesProvider {
    private static List<Country> countries;

    private CountriesProvider() {
    }

    /**
     * Synchronized so that two first calls at once build the list only once.
     */
    public static synchronized List<Country> getCountries(Context context) {
        if (countries == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            List<Country> list = new ArrayList<>();
            // The TreeSet sorts the region codes alphabetically, so "IL" comes before "US".
            for (String iso : new TreeSet<>(util.getSupportedRegions())) {
                list.add(new Country(iso, "+" + util.getCountryCodeForRegion(iso), flagFor(iso)));
            }
            countries = Collections.unmodifiableList(list);
        }
        return countries;
    }

    private static int flagFor(String iso) {
        switch (iso) {
            case "US":
                return R.mipmap.us_flag;
            case "IL":
                return R.mipmap.il_flag;
            default:
                // Regions other than US and IL get 0 as their flag.
                return 0;
        }
    }
}
