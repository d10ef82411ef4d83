/*
 * Builds a one-entry analytics attribute map holding the title of the given Leanplum inbox
 * message.
 */
package via.rider.activities;

import com.leanplum.LeanplumInboxMessage;

import java.util.HashMap;

class InboxMessageParams extends HashMap<String, String> {

    final InboxActivity activity;
    final LeanplumInboxMessage message;

    InboxMessageParams(InboxActivity activity, LeanplumInboxMessage message) {
        super();
        this.activity = activity;
        this.message = message;

        // The message is dereferenced here, so it must be non-null; its title is read once, at
        // construction.
        put("message_title", message.getTitle());
    }

}
