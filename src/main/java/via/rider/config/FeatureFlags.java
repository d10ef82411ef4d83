package via.rider.config;

import android.content.res.Resources;
import android.location.Location;

import via.rider.ViaRiderApplication;
import via.rider.data.SplashConfig;
import via.rider.model.Country;
import via.rider.util.CountriesProvider;

import viavan.rider.R;

/** Build-time switches of this app build, read from the app's bool/string resources by load(). */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Which outside SDKs this build runs. */
    public static final class SdkFlags {
        boolean leanplum;
        boolean appsFlyer;
        boolean merchantAccount;

        public boolean isLeanplumEnabled() { return leanplum; }
        public boolean isAppsFlyerEnabled() { return appsFlyer; }
        public boolean isMerchantAccountEnabled() { return merchantAccount; }
    }

    public static final SdkFlags sdkFlags = new SdkFlags();
    public static final SdkFlags integrations = sdkFlags;
    public static final SdkFlags BUILD = sdkFlags;

    /** The city used while neither the location nor the stored city is known. */
    public static final class DefaultCity {
        private final Location center = new Location("default");

        public Location getCenter() { return center; }
    }

    public static final DefaultCity DEFAULT_CITY = new DefaultCity();

    public static final class KioskMode {
        static boolean enabled;

        public static boolean isEnabled() { return enabled; }
        public static boolean get() { return enabled; }
    }

    public static final class DefaultCountry {
        static String iso = "US";

        /** The build's default country among the known ones. */
        public static Country get() {
            for (Country country : CountriesProvider.getCountries(ViaRiderApplication.getInstance())) {
                if (country.getIso().equalsIgnoreCase(iso)) return country;
            }
            return new Country(iso, "", 0);
        }
    }

    private static SplashConfig splashConfig;

    public static synchronized void load() {
        Resources res = ViaRiderApplication.getInstance().getResources();
        sdkFlags.leanplum = res.getBoolean(R.bool.flag_leanplum_enabled);
        sdkFlags.appsFlyer = res.getBoolean(R.bool.flag_appsflyer_enabled);
        sdkFlags.merchantAccount = res.getBoolean(R.bool.flag_merchant_account_enabled);
        KioskMode.enabled = res.getBoolean(R.bool.flag_kiosk_mode);
        DefaultCountry.iso = res.getString(R.string.flag_default_country);
        DEFAULT_CITY.center.setLatitude(Double.parseDouble(res.getString(R.string.flag_default_city_lat)));
        DEFAULT_CITY.center.setLongitude(Double.parseDouble(res.getString(R.string.flag_default_city_lng)));
        splashConfig = new SplashConfig(res);
    }

    public static SplashConfig getSplashConfig() {
        return splashConfig;
    }

    public static SplashConfig getConfig() {
        return splashConfig;
    }
}
