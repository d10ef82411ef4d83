// Stand-in for Leanplum's server (it can't be reached here): delivers inbox messages to the real
// client library's inbox, as a server sync would.
package com.leanplum;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InboxServerStandIn {

    /** Replaces the inbox with unread messages of the given titles, delivered now. */
    public static void deliver(String... titles) {
        Map<String, LeanplumInboxMessage> messages = new LinkedHashMap<>();
        for (int i = 0; i < titles.length; i++) {
            String id = (i + 1) + "##1";
            Map<String, Object> args = new HashMap<>();
            args.put("Title", titles[i]);
            messages.put(id, LeanplumInboxMessage.constructMessage(id, System.currentTimeMillis(), null, false, args));
        }
        LeanplumInbox.getInstance().update(messages, titles.length, false);
    }
}
