package via.rider.util;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.repository.AppInboxRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RiderConfigurationRepository;

public class AppInboxBadgeHelper {
    private static final Logger log = Logger.forClass(AppInboxBadgeHelper.class);

    /**
     * Counts messages that are unread, have a delivery time strictly after the saved timestamp,
     * and, when they carry expiration_ts, are not yet expired. The result is also pushed to the
     * launcher badge.
     */
    public static int countUnreadInboxMessages() {
        int unreadCount = 0;
        Optional<Credentials> credentials;
        boolean inboxEnabled;

        final ViaRiderApplication app = ViaRiderApplication.getInstance();
        final AppInboxRepository appInboxRepository = new AppInboxRepository(app);
        long lastDeliveryTimestamp = appInboxRepository.getLastDeliveryTimestamp();
        credentials = new CredentialsRepository(app).getCredentials();
        inboxEnabled = RiderConfigurationRepository.getInstance(app).isInboxEnabled();

        // When the inbox is disabled or there are no credentials, the count stays 0, which
        // setAppBadge then applies.
        if (inboxEnabled && credentials.isPresent()) {
            final List<LeanplumInboxMessage> messages = Leanplum.getInbox().allMessages();
            if (messages != null) {
                //do custom count unread
                log.debug("INBOX_CHECK, MESSAGES = " + messages.size());
                long currentDateTime = System.currentTimeMillis();
                for (final LeanplumInboxMessage msg : messages) {
                    if (msg != null) {
                        log.debug("INBOX_CHECK, msg = " + msg.getMessageId() + ", " + msg.getTitle());

                        // org.json optLong gives 0 for a missing or non-numeric field, so only a
                        // positive expiry takes the expiry branch.
                        if (msg.getData() != null && msg.getData().optLong("expiration_ts") > 0) {
                            try {
                                // expiration_ts is in seconds and the clock in milliseconds. For
                                // example, 1700000000 becomes 1700000000000.
                                long expiration_timestamp = msg.getData().getLong("expiration_ts") * 1000;
                                if (expiration_timestamp < currentDateTime || msg.isRead() || msg.getDeliveryTimestamp() == null) {
                                    continue;
                                } else if (!(msg.getDeliveryTimestamp().getTime() > lastDeliveryTimestamp)) {
                                    continue;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }
                        } else {
                            if (msg.isRead() || msg.getDeliveryTimestamp() == null ||
                                    !(msg.getDeliveryTimestamp().getTime() > lastDeliveryTimestamp)) {
                                continue;
                            }
                        }

                        unreadCount++;
                    }
                }
            } else {
                // With no message list, the library's own unread count is used instead of the
                // custom rules.
                unreadCount = Leanplum.getInbox().unreadCount();
            }
        }

        setAppBadge(unreadCount);

        return unreadCount;
    }

    /**
     * Save inbox delivery timestamp, used to count unread messages for app badge.
     */
    public static void saveInboxDeliveryTimestamp() {
        final ViaRiderApplication app = ViaRiderApplication.getInstance();
        final AppInboxRepository appInboxRepository = new AppInboxRepository(app);
        // The saved value only ever moves forward; it becomes the latest delivery time among the
        // messages, or stays as it was.
        long lastDeliveryTimestamp = appInboxRepository.getLastDeliveryTimestamp();
        log.debug("INBOX_CHECK_BADGE, last_timestamp = " + lastDeliveryTimestamp);
        List<LeanplumInboxMessage> messages = Leanplum.getInbox().allMessages();
        if (messages != null) {
            log.debug("INBOX_CHECK_BADGE, saveLastDeliveryTimestamp, MESSAGES = " + messages.size());
            for (final LeanplumInboxMessage message : messages) {
                if (message != null && message.getDeliveryTimestamp() != null) {
                    //set last delivery timestamp
                    if (message.getDeliveryTimestamp().after(new Date(lastDeliveryTimestamp)))
                        lastDeliveryTimestamp = message.getDeliveryTimestamp().getTime();
                    log.debug("INBOX_CHECK_BADGE, saveLastDeliveryTimestamp, msg = " + message.getMessageId() + ", msg_timestamp = " + message.getDeliveryTimestamp().getTime());
                }
            }
        }
        appInboxRepository.saveLastDeliveryTimestamp(lastDeliveryTimestamp);
    }

    private static boolean shouldShowAppBadge() {
        Application app = ViaRiderApplication.getInstance();

        boolean inboxEnabled = RiderConfigurationRepository.getInstance(app).isInboxEnabled();

        // Launchers are queried to see how many installed packages expose HomeActivity as a
        // launcher entry.
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList;
        try {
            resolveInfoList = app.getPackageManager().queryIntentActivities(launcherIntent, 0);
        } catch (Exception e) {
            log.warn("Can't query packages", e);
            // If the query fails, no badge is shown.
            return false;
        }
        int appCount = 0;
        for (ResolveInfo info : resolveInfoList) {
            if (info != null && info.activityInfo != null && !TextUtils.isEmpty(info.activityInfo.name)
                    && info.activityInfo.name.equals("via.rider.activities.HomeActivity")) {
                log.debug("INBOX_CHECK_BADGE, info = " + info.activityInfo.name + ", pckg = " + info.activityInfo.packageName);
                appCount++;
            }
        }
        log.debug("INBOX_CHECK_BADGE, apps count = " + appCount);
        // When more than one launcher entry matches HomeActivity, the badge is turned off even
        // with the inbox enabled.
        if (appCount > 1)
            inboxEnabled = false;
        log.debug("INBOX_CHECK_BADGE: showAppBadge = " + inboxEnabled);
        return inboxEnabled;
    }

    public static void setAppBadge(int unreadCount) {
        final ViaRiderApplication app = ViaRiderApplication.getInstance();
        Optional<Credentials> credentials = new CredentialsRepository(app).getCredentials();
        // Without credentials or when badges are not allowed, 0 is passed instead of the count.
        if (credentials.isPresent() && shouldShowAppBadge()) {
            log.debug("INBOX_CHECK, setAppBadge unread = " + unreadCount);
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(app, unreadCount);
        } else {
            log.debug("INBOX_CHECK, setAppBadge unread remove: " + credentials.isPresent());
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(app, 0);
        }
    }
}
