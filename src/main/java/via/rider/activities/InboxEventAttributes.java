package via.rider.activities;

import java.util.HashMap;

/**
 * Attributes of the notification center click: the unread messages.
 */
class InboxEventAttributes extends HashMap<String, String> {
    final MapActivity activity;

    InboxEventAttributes(MapActivity activity, int unreadCount) {
        this.activity = activity;
        put("unread_count", String.valueOf(unreadCount));
    }
}
