/*
 * Reacts to Leanplum inbox changes by counting unread messages, forcing the count to zero when
 * rider configuration disables the inbox, and then logging it. It then notifies listeners and
 * updates the launcher badge.
 */
package via.rider;

import com.leanplum.callbacks.InboxChangedCallback;

import via.rider.eventbus.event.InboxUpdatedEvent;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.AppInboxBadgeHelper;

class InboxChangedListener extends InboxChangedCallback {

    final ViaRiderApplication application;

    InboxChangedListener(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void inboxChanged() {
        int totalUnreadAppInboxMessages = AppInboxBadgeHelper.countUnreadInboxMessages();
        boolean inboxEnabled = RiderConfigurationRepository
                .getInstance(application.getBaseContext())
                .isInboxEnabled();
        // With the inbox disabled the badge is cleared, for example 3 unread still shows 0.
        if (!inboxEnabled) {
            totalUnreadAppInboxMessages = 0;
        }

        application.logger.debug("INBOX_CHECK, unread APPLICATION = " + totalUnreadAppInboxMessages);
        // The event carries no count, so subscribers must read inbox state themselves; it is
        // posted before the badge update.
        ViaRiderApplication.getInstance().getEventBus().post(new InboxUpdatedEvent());
        AppInboxBadgeHelper.setAppBadge(totalUnreadAppInboxMessages);
    }
}
