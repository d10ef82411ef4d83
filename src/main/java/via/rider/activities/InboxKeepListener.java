/*
 * Handles the "no" answer of the inbox remove-message dialog: it only logs the choice and leaves
 * the message and the inbox as they are.
 */
package via.rider.activities;

import android.content.DialogInterface;

/* package */ class InboxKeepListener implements DialogInterface.OnClickListener {

    /* package */ final InboxActivity activity;

    /* package */ InboxKeepListener(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InboxActivity.LOG.debug("INBOX_CHECK, onItemRemove = NO");
    }
}
