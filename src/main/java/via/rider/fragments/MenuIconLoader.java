/*
 * Single shared loader that downloads menu icons through Glide and keeps a persisted map from icon
 * URL to whether that icon has loaded. loadMenuIcons resets the map, marks each non-empty URL as
 * false, starts its download and saves the map. IconLoadTarget callbacks then set entries and save
 * again. areAllIconsLoaded and reloadMissingIcons only read this map, which starts as the copy the
 * repository holds.
 */
package via.rider.fragments;

import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.frontend.entity.rider.menu.MenuEntry;
import via.rider.frontend.entity.rider.menu.MenuMetadata;
import via.rider.repository.DynamicMenuRepository;
import via.rider.util.Logger;

public class MenuIconLoader {
    static final Logger logger = Logger.getLogger(MenuItemView.class);

    private static MenuIconLoader instance;

    final DynamicMenuRepository repository = new DynamicMenuRepository(ViaRiderApplication.getInstance());
    /**
     * Package-visible so IconLoadTarget can write to it; hasIconsLoadingStatus allows for it being
     * null.
     */
    HashMap<String, Boolean> iconsLoadingStatus = repository.getIconsLoadingStatusMap();

    private MenuIconLoader() {
    }

    public static synchronized MenuIconLoader getInstance() {
        if (instance == null) {
            instance = new MenuIconLoader();
        }
        return instance;
    }

    private void clearIconsLoadingStatus() {
        // This replaces the map object, and targets write to whatever map the field holds when
        // their callback runs.
        iconsLoadingStatus = new HashMap<>();
        repository.saveIconsLoadingStatusMap(iconsLoadingStatus);
    }

    /**
     * A null or empty map returns true, just as a map holding only true values does.
     */
    public boolean areAllIconsLoaded() {
        if (hasIconsLoadingStatus()) {
            for (Boolean status : iconsLoadingStatus.values()) {
                // any false means an icon still needs to be loaded
                if (!status) {
                    return false;
                }
            }
        }
        return true;
    }

    public void reloadMissingIcons() {
        logger.debug("reloadMissingIcons");
        if (hasIconsLoadingStatus()) {
            for (String key : iconsLoadingStatus.keySet()) {
                // Only URLs marked false are downloaded again, each with one retry allowed.
                if (!iconsLoadingStatus.get(key)) {
                    loadIcon(key);
                }
            }
        }
    }

    public boolean hasIconsLoadingStatus() {
        return iconsLoadingStatus != null && !iconsLoadingStatus.isEmpty();
    }

    public void loadMenuIcons(MenuMetadata menuMetadata) {
        clearIconsLoadingStatus();

        List<MenuEntry> menuItems = menuMetadata.getMenuItems();
        if (menuItems != null && !menuItems.isEmpty()) {
            for (MenuEntry menuEntry : menuItems) {
                String iconUrl = menuEntry.getIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    // The entry is set to false before its download starts, so the callback's true
                    // always overwrites it. A duplicate URL keeps one entry but is downloaded
                    // twice.
                    iconsLoadingStatus.put(iconUrl, false);
                    loadIcon(iconUrl);
                }
            }
        }
        // Saves the map once at the end, including the case with no menu items.
        repository.saveIconsLoadingStatusMap(iconsLoadingStatus);
    }

    private void loadIcon(String iconUrl) {
        downloadIcon(iconUrl, true);
    }

    /**
     * Package-visible so IconLoadTarget can retry; loadIcon always passes true.
     */
    final void downloadIcon(String iconUrl, boolean retryOnFailure) {
        Glide.with(ViaRiderApplication.getInstance().getBaseContext())
                .load(iconUrl)
                .downloadOnly(new IconLoadTarget(MenuIconLoader.this, iconUrl, retryOnFailure));
    }
}
