package via.rider.frontend.entity.support.enums.icons;

import viavan.rider.R;

/**
 * The support icons this app ships, by the name the server uses for them.
 */
public enum SupportIconSet {
    ACCIDENT("accident", R.drawable.ic_support_accident);

    private final String serverName;
    private final int iconResId;

    SupportIconSet(String serverName, int iconResId) {
        this.serverName = serverName;
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    /** The icon for a server name, or null for one this app does not ship. */
    public static SupportIconSet fromServerName(String serverName) {
        for (SupportIconSet icon : values()) {
            if (icon.serverName.equals(serverName)) {
                return icon;
            }
        }
        return null;
    }
}
