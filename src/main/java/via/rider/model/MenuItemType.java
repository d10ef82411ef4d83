package via.rider.model;

import java.util.Locale;

import via.rider.repository.RiderConfigurationRepository;

import viavan.rider.R;

/** The entries of the side menu the configuration can offer, by their type in the menu metadata. */
public enum MenuItemType {
    EDIT_PROFILE(null),
    BILLING(RiderConfigurationRepository.BILLING_TOOLBAR_TITLE),
    FAVORITES(RiderConfigurationRepository.FAVORITES_TOOLBAR_TITLE),
    HISTORY(RiderConfigurationRepository.HISTORY_TOOLBAR_TITLE),
    SHARE(RiderConfigurationRepository.SHARE_TOOLBAR_TITLE),
    FREE_RIDES(RiderConfigurationRepository.SHARE_TOOLBAR_TITLE),
    SCHEDULED_RIDES(RiderConfigurationRepository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE),
    HELP_CENTER(RiderConfigurationRepository.HELP_CENTER_TOOLBAR_TITLE),
    INBOX(RiderConfigurationRepository.INBOX_TOOLBAR_TITLE),
    RIDE_CREDIT(RiderConfigurationRepository.RIDE_CREDIT_TOOLBAR_TITLE),
    PROMO_CODES(RiderConfigurationRepository.PROMO_CODES_TOOLBAR_TITLE),
    VIAPASS(RiderConfigurationRepository.VIAPASS_TOOLBAR_TITLE),
    CONTACT_US(null),
    FEEDBACK(null),
    URL(null),
    EXTERNAL_APP_LINK(null);

    private final String toolbarKey;

    MenuItemType(String toolbarKey) {
        this.toolbarKey = toolbarKey;
    }

    /** The settings key of the title its screen's toolbar shows; null for entries without a screen of their own. */
    public String getToolbarKey() {
        return toolbarKey;
    }

    /** The local icon, shown until (or instead of) the configured one. */
    public int getIconRes() {
        return R.drawable.ic_menu_item;
    }

    /** -1: the title keeps the layout's colour. */
    public int getTitleColorRes() {
        return -1;
    }

    /**
     * The help center and contact-us rows have ids of their own, by which a rebuilt menu removes
     * the old row before adding the new one; -1: the entry's view keeps the id it has.
     */
    public int getViewId() {
        return this == HELP_CENTER ? R.id.menuHelpCenter : this == CONTACT_US ? R.id.menuContactUs : -1;
    }

    public String getTag() {
        return name().toLowerCase(Locale.US);
    }

    /** The entry for a menu metadata type such as "inbox"; null for a type this app does not know. */
    public static MenuItemType fromType(String type) {
        for (MenuItemType item : values()) {
            if (item.name().equalsIgnoreCase(type)) {
                return item;
            }
        }
        return null;
    }

    /** The entry's name in the analytics, e.g. "help_center". */
    public String getAnalyticsName() {
        return getTag();
    }
}
