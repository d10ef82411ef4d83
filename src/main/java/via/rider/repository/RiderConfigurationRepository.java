/*
 * Keeps the rider's server-sent configuration in its own preferences store and exposes it as
 * getters plus a LiveData menu state. save() takes an account response and stores its links, app
 * configuration and splash metadata. It then replaces the cached menu metadata only when the city,
 * version or device locale calls for it, and sets CHANGED when the menu really changed. The menu
 * state starts as LOADED or LOADING depending on whether a cached menu exists;
 * onLoadingConfiguration, onConfigurationReceived and onAllRetriesFailed move it as fetching goes
 * on. Feature checks scan the cached menu items or app configuration and fall back to false.
 */
package via.rider.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.fragments.MenuIconLoader;
import via.rider.frontend.entity.rider.menu.MenuEntry;
import via.rider.frontend.entity.rider.menu.MenuMetadata;
import via.rider.frontend.entity.config.AppConfiguration;
import via.rider.frontend.entity.config.RiderLinks;
import via.rider.frontend.entity.splash.SplashMetadata;
import via.rider.frontend.response.AccountResponse;
import via.rider.settings.AppSettings;
import via.rider.model.MenuItemType;
import via.rider.util.Logger;
import via.rider.util.CollectionUtils;
import via.rider.util.DeviceInfoUtils;
import via.rider.util.SafeCall;
import via.rider.util.Analytics;

/**
 * Holds cached rider configuration: links, app configuration and menu metadata.
 */
public class RiderConfigurationRepository extends BaseRepository {

    /**
     * Preference keys for cached toolbar titles; getToolbarTitle takes a key such as these and
     * passes null as its fallback.
     */
    public static final String BILLING_TOOLBAR_TITLE = "via.rider.repository.BILLING_TOOLBAR_TITLE";
    public static final String FAVORITES_TOOLBAR_TITLE = "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    public static final String HISTORY_TOOLBAR_TITLE = "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    public static final String SHARE_TOOLBAR_TITLE = "via.rider.repository.SHARE_TOOLBAR_TITLE";
    public static final String MY_NEXT_JOURNEYS_TOOLBAR_TITLE = "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    public static final String HELP_CENTER_TOOLBAR_TITLE = "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    public static final String INBOX_TOOLBAR_TITLE = "via.rider.repository.INBOX_TOOLBAR_TITLE";
    public static final String RIDE_CREDIT_TOOLBAR_TITLE = "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    public static final String PROMO_CODES_TOOLBAR_TITLE = "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    public static final String VIAPASS_TOOLBAR_TITLE = "via.rider.repository.VIAPASS_TOOLBAR_TITLE";


    /**
     * Name of the preferences store handed to BaseRepository; every key below is read and written
     * in it.
     */
    private static final String RIDER_CONFIGURATION_PREFS =
            "via.rider.repository.RIDER_CONFIGURATION_PREFS";
    private static final String RIDER_CONFIGURATION_PRIVACY_POLICY_LINK =
            "via.rider.repository.RIDER_CONFIGURATION_PRIVACY_POLICY_LINK";
    private static final String RIDER_CONFIGURATION_FAQ_LINK =
            "via.rider.repository.RIDER_CONFIGURATION_FAQ_LINK";
    private static final String RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK =
            "via.rider.repository.RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK";
    private static final String RIDER_CONFIGURATION_TERMS_OF_USE_LINK =
            "via.rider.repository.RIDER_CONFIGURATION_TERMS_OF_USE_LINK";

    private static final String RIDER_CONFIGURATION_SPLASH_METADATA =
            "via.rider.repository.RIDER_CONFIGURATION_SPLASH_METADATA";

    private static final String RIDER_CONFIGURATION_MENU_METADATA =
            "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA";
    private static final String RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP =
            "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP";
    /**
     * Converted in clearMenuMetadataIfTooOld, 120 days is 10,368,000,000 ms.
     */
    private static final int RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS = 120; // 4 months


    private static final String RIDER_CONFIGURATION_APP_CONFIG =
            "via.rider.repository.RIDER_CONFIGURATION_APP_CONFIG";
    private static final String RIDER_CONFIGURATION_LOCALE =
            "via.rider.repository.RIDER_CONFIGURATION_LOCALE";
    private static final String RIDER_CONFIGURATION_FINISHED_RETRIES =
            "via.rider.repository.RIDER_CONFIGURATION_FINISHED_RETRIES";

    /**
     * Fallback link templates whose single %s is filled with the server URL from AppSettings, so a
     * server URL S gives S/account/rider/faq/get for the FAQ.
     */
    public static final String DEFAULT_PRIVACY_POLICY_URL =
            "%s/account/rider/legal/privacy/get";
    public static final String DEFAULT_RIDER_FAQ_URL =
            "%s/account/rider/faq/get";
    public static final String DEFAULT_TERMS_OF_USE_URL =
            "%s/account/rider/legal/terms/get";

    public static final String DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL =
            "%s/account/rider/legal/subscription/get";

    protected static final Logger LOGGER = Logger.getLogger(RiderConfigurationRepository.class);

    private static RiderConfigurationRepository sInstance;

    public enum MenuViewState {
        LOADED,
        FAILED,
        LOADING,
        CHANGED
    }

    /**
     * Written only through setValue, which LiveData allows only on the main thread, so each method
     * here that changes it, and the first getInstance call, must run there.
     */
    private MutableLiveData<MenuViewState> mMenuViewState;

    /**
     * Stale menu metadata is dropped before isMenuExists is checked, so a menu older than the
     * threshold starts in LOADING rather than LOADED.
     */
    private RiderConfigurationRepository(Context appContext) {
        super(appContext, RIDER_CONFIGURATION_PREFS);
        mMenuViewState = new MutableLiveData<>();
        clearMenuMetadataIfTooOld();

        if (isMenuExists()) {
            onConfigurationFetched();
        } else {
            mMenuViewState.setValue(MenuViewState.LOADING);
        }
    }

    /**
     * Doing menu metadata time validity validation that is doing auto clean up for old menu metadata (120 days).
     */
    private void clearMenuMetadataIfTooOld() {
        // A stored timestamp of 0, the fallback, means no menu was ever saved and skips cleanup; a
        // menu saved 121 days ago exceeds the 120-day limit in milliseconds and is cleared.
        long menuMetaDataTimestamp = getLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, 0);
        long now = System.currentTimeMillis();
        if (menuMetaDataTimestamp > 0 && now - menuMetaDataTimestamp > TimeUnit.DAYS.toMillis(RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS)) {
            LOGGER.info("Menu metadata it too old, we need to clear it from our shared preferences");
            // Clearing goes through saveMenuMetadata, so the timestamp is rewritten to the current
            // time as well.
            saveMenuMetadata(null);
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever is passed.
     */
    public static synchronized RiderConfigurationRepository getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new RiderConfigurationRepository(context);
        }
        return sInstance;
    }

    /**
     * Locale recorded the last time save processed valid menu metadata; save compares it with the
     * device locale to decide on a refresh.
     */
    private String getLocale() {
        return getString(RIDER_CONFIGURATION_LOCALE, null);
    }

    @Nullable
    public MenuMetadata getMenuMetadata() {
        return getObject(RIDER_CONFIGURATION_MENU_METADATA, MenuMetadata.class);
    }

    public MutableLiveData<MenuViewState> getMenuViewState() {
        return mMenuViewState;
    }

    @Nullable
    public AppConfiguration getAppConfigurationMap() {
        return getObject(RIDER_CONFIGURATION_APP_CONFIG, AppConfiguration.class);
    }

    /**
     * getMenuMetadata may return null, so the chained call is wrapped in SafeCall.getOrNull; a
     * missing list yields false. Each entry's type string goes through MenuItemType.fromType, and
     * the first match returns true.
     */
    private boolean isFeatureEnabled(MenuItemType menuItemType) {
        List<MenuEntry> menuItems = SafeCall.getOrNull(() -> getMenuMetadata().getMenuItems());
        if (menuItems != null && !menuItems.isEmpty()) {
            for (MenuEntry menuItem : menuItems) {
                if (menuItemType.equals(MenuItemType.fromType(menuItem.getType()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onConfigurationFetched() {
        mMenuViewState.setValue(MenuViewState.LOADED);
    }

    /**
     * Saves full menu metadata object with current time to reminder cleanup data once it's too old.
     *
     * @param menuMetadata have menu that would be used for left menu.
     */
    private void saveMenuMetadata(MenuMetadata menuMetadata) {
        // The timestamp is written with every save, including a null save, and is what
        // clearMenuMetadataIfTooOld measures age from.
        saveObject(RIDER_CONFIGURATION_MENU_METADATA, menuMetadata);
        setLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, System.currentTimeMillis());
    }

    private void setLocale(String locale) {
        setString(RIDER_CONFIGURATION_LOCALE, locale);
    }

    public String getFaqLink() {
        // The stored link takes priority; the default is rebuilt on each call from the current
        // server URL and passed as the fallback.
        return getString(RIDER_CONFIGURATION_FAQ_LINK, String.format(DEFAULT_RIDER_FAQ_URL, AppSettings.getInstance(ViaRiderApplication.getInstance()).getServerUrl()));
    }

    public String getPrivacyPolicyLink() {
        return getString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK,
                String.format(DEFAULT_PRIVACY_POLICY_URL, AppSettings.getInstance(ViaRiderApplication.getInstance()).getServerUrl()));
    }

    public SplashMetadata getSplashMetaData() {
        return getObject(RIDER_CONFIGURATION_SPLASH_METADATA, SplashMetadata.class);
    }

    public String getSubscriptionTermsOfUseLink() {
        return getString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK,
                String.format(DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL, AppSettings.getInstance(ViaRiderApplication.getInstance()).getServerUrl()));
    }

    public String getTermsOfUseLink() {
        return getString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK, String.format(DEFAULT_TERMS_OF_USE_URL, AppSettings.getInstance(ViaRiderApplication.getInstance()).getServerUrl()));
    }

    /**
     * Reads a title written by setToolbarTitle under the same key.
     */
    public String getToolbarTitle(String toolbarKey) {
        return getString(toolbarKey, null);
    }

    public boolean isConfigurationFailed() {
        return MenuViewState.FAILED.equals(mMenuViewState.getValue());
    }


    public boolean isFreeRidesEnabled() {
        return isFeatureEnabled(MenuItemType.FREE_RIDES);
    }

    public boolean isInboxEnabled() {
        return isFeatureEnabled(MenuItemType.INBOX);
    }

    /**
     * True only when cached metadata has a non-empty item list; the lambda's dereferences are
     * wrapped so a missing menu gives false.
     */
    public boolean isMenuExists() {
        return SafeCall.getOrDefault(() -> !getMenuMetadata().getMenuItems().isEmpty(), false);
    }

    public boolean isReferFriendsEnabled() {
        return isFeatureEnabled(MenuItemType.SHARE);
    }

    public boolean isRideCreditEnabled() {
        return isFeatureEnabled(MenuItemType.RIDE_CREDIT);
    }

    /**
     * Returns raw type strings in stored order, and an empty list, not null, when no metadata or
     * items are cached.
     */
    public List<String> getMenuItemList() {
        List<String> types = new ArrayList<>();
        MenuMetadata menuMetadata = getMenuMetadata();
        if (menuMetadata != null) {
            List<MenuEntry> entries = menuMetadata.getMenuItems();
            if (entries != null && !entries.isEmpty()) {
                for (MenuEntry item : entries) {
                    types.add(item.getType());
                }
            }
        }
        return types;
    }

    /**
     * With no metadata, FAILED gives "failed_no_menu_items" and any other state gives "loading";
     * with metadata, items give "loaded" and a null or empty list gives "failed_no_menu_items".
     */
    public String getMenuStateForAnalytics() {
        MenuMetadata menuMetadata = getMenuMetadata();
        if (menuMetadata == null) {
            return isConfigurationFailed() ? "failed_no_menu_items" : "loading";
        }
        List<MenuEntry> entries = menuMetadata.getMenuItems();
        return entries != null && !entries.isEmpty() ? "loaded" : "failed_no_menu_items";
    }

    public void onAllRetriesFailed() {
        mMenuViewState.setValue(MenuViewState.FAILED);
    }


    /**
     * A cached menu moves the state to LOADED unless it is CHANGED, so a change flagged by save is
     * kept; no menu at all means FAILED.
     */
    public void onConfigurationReceived() {
        if (isMenuExists()) {
            if (!MenuViewState.CHANGED.equals(mMenuViewState.getValue())) {
                mMenuViewState.setValue(MenuViewState.LOADED);
            }
        } else {
            mMenuViewState.setValue(MenuViewState.FAILED);
        }
    }

    public void onLoadingConfiguration() {
        mMenuViewState.setValue(MenuViewState.LOADING);
    }

    public void save(@NonNull final AccountResponse response) {
        LOGGER.debug("updated rider configuration");

        // Links are written only when the response carries a links object; each field is passed to
        // setString as given.
        RiderLinks links = response.getLinks();
        if (links != null) {
            setString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK, links.getPrivacyPolicyLink());
            setString(RIDER_CONFIGURATION_FAQ_LINK, links.getFaqLink());
            setString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK, links.getSubscriptionTermsOfUseLink());
            setString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK, links.getTermsOfUseLink());
        }

        AppConfiguration configuration = response.getAppConfigurationMap();
        // Saved even when the response has no configuration; splash metadata is replaced only when
        // a configuration is present.
        saveObject(RIDER_CONFIGURATION_APP_CONFIG, configuration);

        if (configuration != null) {
            saveObject(RIDER_CONFIGURATION_SPLASH_METADATA, configuration.getSplashMetaData());
        }

        MenuMetadata menuMetadata = response.getMenuMetadata();
        // Missing or invalid menu metadata leaves the cached menu, locale and state untouched; no
        // analytics event is sent when invalid metadata still has items.
        if (menuMetadata == null || !menuMetadata.isValid()) {
            LOGGER.error("Menu metadata is not valid: " + menuMetadata);
            if (menuMetadata == null) {
                Analytics.logEventWithMessage("menu_metadata_result", MParticle.EventType.Other, "no_menu_metadata");
            } else if (CollectionUtils.isCollectionEmpty(menuMetadata.getMenuItems())) {
                Analytics.logEventWithMessage("menu_metadata_result", MParticle.EventType.Other, "no_menu_items");
            }
            return;
        }


        // Change detection needs a valid cached menu: a different city id or a strictly higher
        // version counts as changed, a lower version does not.
        long newCityId = menuMetadata.getCityId();
        long newVersion = menuMetadata.getVersion();
        MenuMetadata oldMenuMetadata = getMenuMetadata();
        String localizedLocale = DeviceInfoUtils.getLocale(ViaRiderApplication.getInstance());
        boolean validOldMetadata = oldMenuMetadata != null && oldMenuMetadata.isValid();
        boolean cityIdChanged = validOldMetadata && newCityId != oldMenuMetadata.getCityId();
        boolean versionChanged = validOldMetadata && newVersion > oldMenuMetadata.getVersion();


        /*
          check if we need to update menu
         */
        boolean shouldUpdate = true;
        boolean menuChanged = false;
        // For cached city 5 version 3 and new city 5 version 4, it updates and sets CHANGED. With
        // the same city and version, stored "en" and device "en" skip the update, while stored
        // "en" and device "fr" update with CHANGED. No stored locale or no valid cached menu
        // updates without CHANGED.
        if (cityIdChanged || versionChanged) {
            menuChanged = true;
        } else if (validOldMetadata) {
            String localeFromPrefs = getLocale();
            if (!TextUtils.isEmpty(localeFromPrefs)) {
                if (localeFromPrefs.equals(localizedLocale)) {
                    shouldUpdate = false;
                } else {
                    menuChanged = true;
                }
            }
        }

        if (shouldUpdate) {
            saveMenuMetadata(menuMetadata);
            // Icons are loaded only when the metadata was actually replaced.
            MenuIconLoader.getInstance().loadMenuIcons(menuMetadata);

            if (menuChanged) {
                mMenuViewState.setValue(MenuViewState.CHANGED);
            }
        }
        // The device locale is stored even when the update was skipped, so the next save compares
        // against it.
        setLocale(localizedLocale);

        // Only valid metadata gets here; the result still reports an empty item list as
        // "no_menu_items".
        String menuResult = CollectionUtils.isCollectionEmpty(menuMetadata.getMenuItems())
                ? "no_menu_items"
                : "success";
        Analytics.logEventWithMessage("menu_metadata_result", MParticle.EventType.Other, menuResult);
        LOGGER.debug("updated rider configuration with menu metadata");
    }

    /**
     * Stores the entry's label under the item type's toolbar key; if either is null or empty
     * nothing is written and any earlier title stays.
     */
    public void setToolbarTitle(MenuEntry menuEntry, MenuItemType menuItem) {
        String toolbarKey = menuItem.getToolbarKey();
        String toolbarTitle = menuEntry.getLabel();
        if (!TextUtils.isEmpty(toolbarKey) && !TextUtils.isEmpty(toolbarTitle)) {
            setString(toolbarKey, toolbarTitle);
        }
    }

    /** Whether the city lets auto-refill charge a wallet method; off until the configuration says so. */
    public boolean isAutoRefillWithGooglePayEnabled() {
        return SafeCall.getOrDefault(() -> getAppConfigurationMap().isAutoRefillWithGooglePayEnabled(), false);
    }

    /** Whether the city lets the pass auto-renew with a wallet method; off until the configuration says so. */
    public boolean isAutoRenewWithGooglePayEnabled() {
        return SafeCall.getOrDefault(() -> getAppConfigurationMap().isAutoRenewWithGooglePayEnabled(), false);
    }
}
