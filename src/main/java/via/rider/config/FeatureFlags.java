/*
 * Gives the app read access to this build's switches and settings kept in Android resources.
 * load() copies some into static fields (SDK switches, kiosk mode, the default country code, the
 * default city centre, the splash config), so these hold their starting values until it runs. The
 * rest are read from resources on every call, through Flag objects, the private get helper or
 * small holder classes. Several public fields name one shared SdkFlags object, so what load()
 * writes is seen through all of them.
 */
package via.rider.config;

import android.content.res.Resources;
import android.location.Location;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.data.SplashConfig;
import via.rider.model.Country;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.CountriesProvider;

import viavan.rider.R;

/** Build-time switches of this app build, read from the app's bool/string resources by load(). */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Which outside SDKs this build runs. */
    public static final class SdkFlags {
        /**
         * Package-private and written only by load(); false until then.
         */
        boolean leanplum;
        boolean appsFlyer;
        boolean merchantAccount;

        public boolean isLeanplumEnabled() { return leanplum; }
        public boolean isAppsFlyerEnabled() { return appsFlyer; }
        public boolean isMerchantAccountEnabled() { return merchantAccount; }
    }

    public static final SdkFlags sdkFlags = new SdkFlags();
    /**
     * The same object as sdkFlags, not a copy, as is BUILD.
     */
    public static final SdkFlags integrations = sdkFlags;
    public static final SdkFlags BUILD = sdkFlags;

    /** The city used while neither the location nor the stored city is known. */
    public static final class DefaultCity {
        /**
         * Latitude and longitude are 0 until load() sets them from the resources.
         */
        private final Location center = new Location("default");

        public Location getCenter() { return center; }
    }

    public static final DefaultCity DEFAULT_CITY = new DefaultCity();

    public static final class KioskMode {
        /**
         * False until load() reads the kiosk resource.
         */
        static boolean enabled;

        public static boolean isEnabled() { return enabled; }
        /**
         * Same value as isEnabled().
         */
        public static boolean get() { return enabled; }
    }

    public static final class DefaultCountry {
        /**
         * "US" until load() replaces it with the build's string resource.
         */
        static String iso = "US";

        /** The build's default country among the known ones. */
        public static Country get() {
            for (Country country : CountriesProvider.getCountries(ViaRiderApplication.getInstance())) {
                // Codes match ignoring case, so "us" finds the "US" entry; the first match wins.
                if (country.getIso().equalsIgnoreCase(iso)) return country;
            }
            // When no known country matches, a Country is built from the code alone, with an empty
            // string and 0 for the other fields.
            return new Country(iso, "", 0);
        }
    }

    private static SplashConfig splashConfig;

    /**
     * Holds the class lock while writing, so two loads cannot interleave their writes.
     */
    public static synchronized void load() {
        Resources res = ViaRiderApplication.getInstance().getResources();
        sdkFlags.leanplum = res.getBoolean(R.bool.flag_leanplum_enabled);
        sdkFlags.appsFlyer = res.getBoolean(R.bool.flag_appsflyer_enabled);
        sdkFlags.merchantAccount = res.getBoolean(R.bool.flag_merchant_account_enabled);
        KioskMode.enabled = res.getBoolean(R.bool.flag_kiosk_mode);
        DefaultCountry.iso = res.getString(R.string.flag_default_country);
        // Double.parseDouble throws NumberFormatException for a resource that is not a number, and
        // load() stops there with the splash config not yet built.
        DEFAULT_CITY.center.setLatitude(Double.parseDouble(res.getString(R.string.flag_default_city_lat)));
        DEFAULT_CITY.center.setLongitude(Double.parseDouble(res.getString(R.string.flag_default_city_lng)));
        // Built last, so getSplashConfig returns null until load() has finished.
        splashConfig = new SplashConfig(res);
    }

    public static SplashConfig getSplashConfig() {
        return splashConfig;
    }

    /**
     * Same object as getSplashConfig().
     */
    public static SplashConfig getConfig() {
        return splashConfig;
    }

    /** A switch of this build, read from its bool resource on first use. */
    public static final class Flag {
        /**
         * A bool resource id; isEnabled looks it up again on each call, nothing is cached.
         */
        private final int res;

        Flag(int res) { this.res = res; }

        public boolean isEnabled() { return ViaRiderApplication.getInstance().getResources().getBoolean(res); }
        /**
         * Same value as isEnabled().
         */
        public boolean isActive() { return isEnabled(); }
    }

    public static final Flag SIGNUP_BOTTOM_IMAGE = new Flag(R.bool.flag_signup_bottom_image);
    public static final Flag EMAIL_SUBSCRIPTION = new Flag(R.bool.flag_email_subscription);
    public static final Flag showBottomIcon = new Flag(R.bool.flag_show_bottom_icon);
    public static final Flag riderProfileSync = new Flag(R.bool.flag_rider_profile_sync);
    public static final Flag BOTTOM_SHEET_MODE = new Flag(R.bool.flag_bottom_sheet_mode);
    public static final Flag showFooterImage = new Flag(R.bool.flag_show_footer_image);
    public static final Flag BOOKING_PARAMS = new Flag(R.bool.flag_booking_params);
    public static final Flag autoOpenSearchBar = new Flag(R.bool.flag_auto_open_search_bar);
    public static final Flag rideCredit = new Flag(R.bool.flag_ride_credit);
    public static final Flag PASSENGERS_BUTTON = new Flag(R.bool.flag_passengers_button);
    public static final Flag viaPassAutoRenew = new Flag(R.bool.flag_via_pass_auto_renew);
    public static final Flag viaPassPaymentProfiles = new Flag(R.bool.flag_via_pass_payment_profiles);
    /** Leanplum as a feature switch: on when the build runs the Leanplum SDK. */
    public static final Flag LEANPLUM = new Flag(R.bool.flag_leanplum_enabled);
    /**
     * accountFlags and analyticsFlags are also the shared sdkFlags object.
     */
    public static final SdkFlags accountFlags = sdkFlags;
    public static final SdkFlags analyticsFlags = sdkFlags;

    /** Single sign-on: offered when the build turns it on, through the integrations named in order. */
    public static final class SsoFlags {
        /**
         * Read from the bool resource on each call.
         */
        public static boolean isEnabled() { return get(R.bool.flag_sso_login); }

        public static List<String> getIntegrationOrder() {
            // A fixed-size list over the resource array, kept in its order; adding or removing
            // throws UnsupportedOperationException.
            return Arrays.asList(ViaRiderApplication.getInstance().getResources().getStringArray(R.array.sso_integration_order));
        }
    }

    public static final class SignUpFlags {
        /**
         * Instance methods that keep no state; callers reach them through signUpFlags.
         */
        public boolean isInactiveAccount() { return get(R.bool.flag_inactive_account); }
        public boolean isLoginButtonHidden() { return get(R.bool.flag_login_button_hidden); }
        /**
         * Reads the same resource as EMAIL_SUBSCRIPTION, so the two always agree.
         */
        public boolean isSubscribeEmailEnabled() { return EMAIL_SUBSCRIPTION.isEnabled(); }
        public boolean isSubscribeEmailChecked() { return get(R.bool.flag_subscribe_email_checked); }
        public boolean isSubscribeEmailOptedIn() { return get(R.bool.flag_subscribe_email_opted_in); }
    }

    public static final SignUpFlags signUpFlags = new SignUpFlags();

    public static final class KeyboardFlags {
        public boolean isEnabled() { return get(R.bool.flag_keyboard_listener); }
        /**
         * Same value as isEnabled().
         */
        public boolean isKeyboardListenerEnabled() { return isEnabled(); }
    }

    public static final KeyboardFlags keyboardFlags = new KeyboardFlags();

    public static final class SupportCenterFeatures {
        /** A further link the support centre shows, when the build sets its URL. */
        public static final class AdditionalLink {
            private final String url;

            AdditionalLink(String url) { this.url = url; }

            /**
             * One fixed title string resource, whatever the URL.
             */
            public int getTitleResId() { return R.string.additional_link_title; }
            public String getUrl() { return url; }
        }

        public static boolean isPlatformLogoEnabled() { return get(R.bool.flag_platform_logo); }
        /**
         * True exactly when the URL string resource is not empty.
         */
        public static boolean isAdditionalLinkEnabled() { return getAdditionalLink() != null; }

        public static AdditionalLink getAdditionalLink() {
            String url = ViaRiderApplication.getInstance().getString(R.string.flag_additional_link_url);
            // An empty URL means no link; otherwise each call builds a new AdditionalLink.
            return url.isEmpty() ? null : new AdditionalLink(url);
        }

        public static boolean isReferFriendsAllowed(RiderConfigurationRepository configuration) {
            return get(R.bool.flag_support_refer_friends);
        }
    }

    public static final class RideCreditScreen {
        public static boolean isViaPassEnabled() { return get(R.bool.flag_ride_credit_via_pass); }
        public static boolean isNoOptionsScreenEnabled() { return get(R.bool.flag_ride_credit_no_options_screen); }
        public static boolean isComingSoonVisible() { return get(R.bool.flag_ride_credit_coming_soon); }

        /** Shown where the rider's configuration offers referrals. */
        public static boolean isReferFriendsVisible(RiderConfigurationRepository configuration) {
            // False for a null configuration; otherwise the configuration's own referral switch
            // decides, not a build resource.
            return configuration != null && configuration.isReferFriendsEnabled();
        }
    }

    public static final class ReferralProgram {
        public static boolean isEnabled(RiderConfigurationRepository configuration) {
            // Same rule as RideCreditScreen.isReferFriendsVisible.
            return configuration != null && configuration.isReferFriendsEnabled();
        }
    }

    public static final class ReferFriends {
        public static int getIconRes() { return R.drawable.ic_refer_friends; }
    }

    public static final class ReferralIcon {
        /**
         * The same drawable as ReferFriends.getIconRes.
         */
        public static int getIconResId() { return R.drawable.ic_refer_friends; }
    }

    public static final class DrawerBackgroundFlag {
        public static int getDrawableRes() { return R.drawable.bg_drawer_background; }
    }

    public static final class BottomImageFlag {
        public static boolean isEnabled() { return get(R.bool.flag_bottom_image); }
    }

    public static final class NewProfileFlow {
        public static boolean isEnabled() { return get(R.bool.flag_new_profile_flow); }
    }

    public static final class AppsFlyerUserId {
        public static boolean isEnabled() { return get(R.bool.flag_appsflyer_user_id); }
    }

    public static final class Billing {
        public static boolean isEnabled() { return get(R.bool.flag_billing); }
    }

    public static final class BillingFlag {
        /**
         * Delegates to Billing, so both read one resource.
         */
        public static boolean isEnabled() { return Billing.isEnabled(); }
    }

    private static boolean get(int res) {
        // Looks the bool resource up anew on every call, so holder methods built on it never
        // cache.
        return ViaRiderApplication.getInstance().getResources().getBoolean(res);
    }

    /** Keeps the map's centre pin shown while markers are disabled. */
    public static final Flag KEEP_PIN_VISIBLE = new Flag(R.bool.flag_keep_pin_visible);

    /** The country this build is set up for. */
    public static final class CountryConfig {
        /**
         * Created with the class and holds no state; getIso reads DefaultCountry.iso, so it
         * follows load().
         */
        private static final CountryConfig INSTANCE = new CountryConfig();

        public static CountryConfig getInstance() { return INSTANCE; }

        /**
         * Returns "US" before load() runs.
         */
        public String getIso() { return DefaultCountry.iso; }
    }

    /** The map zoom levels at which POI markers change their look (integer resources). */
    public static final class ZoomConfig {
        public int getMaximumZoom() { return integer(R.integer.poi_zoom_maximum); }
        public int getMidZoom() { return integer(R.integer.poi_zoom_mid); }
        public int getMinimumZoom() { return integer(R.integer.poi_zoom_minimum); }

        /**
         * Each zoom getter reads its integer resource on every call.
         */
        private static int integer(int res) { return ViaRiderApplication.getInstance().getResources().getInteger(res); }
    }

    /**
     * get() makes a new ZoomConfig each time; its values still come from the resources.
     */
    public static final java.util.function.Supplier<ZoomConfig> zoomConfig = ZoomConfig::new;

    /** The payment method selector's icons: the enabled one of each style and the disabled one. */
    public static final class PaymentSelectorIcons {
        /**
         * Fixed drawable ids, one for each enabled style and one for the disabled look.
         */
        public static int getPrimaryEnabledIcon() { return R.drawable.ic_payment_selector_primary; }
        public static int getSecondaryEnabledIcon() { return R.drawable.ic_payment_selector_secondary; }
        public static int getDisabledIcon() { return R.drawable.ic_payment_selector_disabled; }
    }
}
