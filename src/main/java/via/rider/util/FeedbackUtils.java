/*
 * Forwards the map menu's feedback request unchanged to EmailSender.sendFeedbackEmail, which
 * builds the mailto intent and hands it to the callback to start.
 */
package via.rider.util;

import via.rider.frontend.entity.auth.Credentials;

/** The feedback email of the map screen's menu. */
public final class FeedbackUtils {

    private FeedbackUtils() {
    }

    public static void sendFeedbackEmail(Optional<Credentials> credentials, String email, Object deviceInfo,
                                         EmailSender.IntentCallback callback, boolean withLogs) {
        EmailSender.sendFeedbackEmail(credentials, email, deviceInfo, callback, withLogs);
    }
}
