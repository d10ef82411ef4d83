/*
 * Lists the ways navigation can reach a screen, each with the string sent to analytics;
 * fromFragment picks one from the fragment's host activity.
 */
package via.rider.analytics.screen;

import via.rider.ViaRiderApplication;
import via.rider.activities.AbstractHomeActivity;
import via.rider.fragments.HomePagerFragment;

public enum  NavigationSource {
    Deeplink("deeplink"),
    Logout("logout"),
    /**
     * Sends the four-character string "null", not a Java null.
     */
    NotAvailable("null");

    private final String value;

    NavigationSource(String value) {
        this.value = value;
    }

    /**
     * Checks in order: with no activity it returns NotAvailable; if the device is online it
     * returns Deeplink before any logout check; then a logged-out activity gives Logout, and
     * anything else gives NotAvailable. The cast throws if the host is not an
     * AbstractHomeActivity.
     */
    public static NavigationSource fromFragment(HomePagerFragment fragment){
        AbstractHomeActivity activity = (AbstractHomeActivity) fragment.getActivity();
        if (activity == null) {
            return NavigationSource.NotAvailable;
        } else if (ViaRiderApplication.getInstance().isDeviceOnline()) {
            return NavigationSource.Deeplink;
        } else if(activity.isLogout()) {
            return NavigationSource.Logout;
        } else {
            return NavigationSource.NotAvailable;
        }
    }

    public String getValue() {
        return value;
    }
}
