/*
 * Handles the "yes" answer of the inbox remove-message dialog by logging it, removing the Leanplum
 * inbox message given at construction and refreshing the inbox.
 */
package via.rider.activities;

import android.content.DialogInterface;

import com.leanplum.LeanplumInboxMessage;

/* package */ class InboxRemoveConfirmListener implements DialogInterface.OnClickListener {

    /* package */ final InboxActivity activity;
    /* package */ final LeanplumInboxMessage message;

    /* package */ InboxRemoveConfirmListener(InboxActivity activity, LeanplumInboxMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InboxActivity.LOG.debug("INBOX_CHECK, onItemRemove = YES");
        message.remove();
        // Refreshing after the removal stops the inbox from still listing the deleted message.
        activity.refreshInbox();
    }
}
