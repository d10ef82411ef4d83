/*
 * Picks the address formatter. Both the device language and the configured country must be
 * Japanese to get prefix stripping; any other mix gets truncation.
 */
package via.rider.util.addressformat;

import java.util.Locale;

import via.rider.config.FeatureFlags;

public class AddressFormatterFactory {
    public static AddressFormatter createFormatter() {
        String deviceCountryCode = Locale.getDefault().getISO3Language();
        String configCountryCode = FeatureFlags.CountryConfig.getInstance().getIso();
        // getISO3Language gives a three-letter language code such as "jpn". The configured ISO
        // value is compared against "JP".
        boolean deviceIsTranslatedToJapanese = deviceCountryCode.contentEquals("jpn");
        boolean configIsFromJapan = configCountryCode.contentEquals("JP");

        if (deviceIsTranslatedToJapanese && configIsFromJapan) {
            return new JapanesePrefixFormatter();
        }
        else {
            return new TruncatingAddressFormatter();
        }
    }
}
