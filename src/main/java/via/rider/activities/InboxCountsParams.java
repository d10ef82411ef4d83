/*
 * Builds an analytics attribute map holding two decimal strings: the unread count passed in, and
 * the total message count read from the Leanplum inbox when the map is constructed.
 */
package via.rider.activities;

import com.leanplum.Leanplum;

import java.util.HashMap;

class InboxCountsParams extends HashMap<String, String> {

    final InboxActivity activity;
    final int unreadCount;

    InboxCountsParams(InboxActivity activity, int unreadCount) {
        super();
        this.activity = activity;
        this.unreadCount = unreadCount;
        put("unread_notifications_ctr", String.valueOf(unreadCount));
        put("total_notifications_ctr", String.valueOf(Leanplum.getInbox().count()));
    }

}
