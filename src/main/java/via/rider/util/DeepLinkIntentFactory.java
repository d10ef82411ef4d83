/*
 * Maps a deep link's page value to an Intent for the matching activity, and copies in the promo
 * code, the subscription id and the campaign for the screens that take them. The caller says
 * whether the inbox and prescheduling are available, and those two pages give null when their flag
 * is false.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;

import via.rider.activities.InboxActivity;
import via.rider.activities.MyNextJourneysActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.managers.AppConfigManager;

/** The screen a deep link's page parameter opens, with the link's extras. */
public class DeepLinkIntentFactory {

    /**
     * These are the page values createIntent's switch accepts; the page must equal one of them
     * exactly, case included.
     */
    public static final String PROMO_CODE_PAGE = "promo_code_page";
    public static final String PASS_PAGE = "pass_page";
    public static final String INBOX_PAGE = "inbox_page";
    public static final String NEXT_JOURNEYS_PAGE = "next_journeys_page";

    /**
     * Null for an unknown page, and for the inbox or the next journeys when the city does not
     * offer them.
     */
    public Intent createIntent(Context context, String page, String promoCode, String subscriptionId, String campaign,
                               AppConfigManager appConfig, boolean inboxEnabled, boolean preschedulingAllowed) {
        // A null page throws NullPointerException, because a switch on a String calls its
        // hashCode.
        switch (page) {
            case PROMO_CODE_PAGE:
                return new Intent(context, PromoCodesActivity.class).putExtra("promo_code", promoCode);
            case PASS_PAGE:
                // The campaign goes under the key "~campaign", tilde included.
                return new Intent(context, ViaPassActivity.class)
                        .putExtra("purchase_subscription_id", subscriptionId)
                        .putExtra("~campaign", campaign);
            case INBOX_PAGE:
                return inboxEnabled ? new Intent(context, InboxActivity.class) : null;
            case NEXT_JOURNEYS_PAGE:
                // ORIGIN_EXTRA set to "deeplink" tells the journeys screen how it was opened.
                return preschedulingAllowed ? new Intent(context, MyNextJourneysActivity.class)
                        .putExtra(MyNextJourneysActivity.ORIGIN_EXTRA, "deeplink") : null;
            default:
                return null;
        }
    }
}
