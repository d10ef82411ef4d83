/*
 * Lists Leanplum inbox message titles in a ListView backed by a parallel list of the messages, so
 * a row's position indexes both. A tap logs an analytics event, marks the message read and
 * reloads. A long tap asks whether to remove the message, with separate listeners for each answer.
 * Opening the screen logs the unread count, then saves the inbox delivery timestamp.
 */
package via.rider.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.List;

import via.rider.util.Analytics;
import via.rider.util.AppInboxBadgeHelper;
import via.rider.util.Logger;
import viavan.rider.R;

/**
 * The rider's messages from the Leanplum inbox: a tap reads one, a long tap offers to remove it.
 */
public class InboxActivity extends BaseToolbarActivity {

    static final Logger LOG = Logger.forClass(InboxActivity.class);

    /**
     * Must stay in the same order as the adapter's titles; refreshInbox rebuilds both together.
     */
    private final List<LeanplumInboxMessage> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = findViewById(R.id.lvInboxMessages);
        // Created before the first refreshInbox, which writes into it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            LeanplumInboxMessage message = messages.get(position);
            Analytics.logEventWithAttributes("inbox_message_click", MParticle.EventType.Navigation,
                    new InboxMessageParams(this, message));
            message.read();
            refreshInbox();
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.inbox_remove_message)
                    .setPositiveButton(R.string.inbox_remove_yes, new InboxRemoveConfirmListener(this, messages.get(position)))
                    .setNegativeButton(R.string.inbox_remove_no, new InboxKeepListener(this))
                    .show();
            // Returning true consumes the long tap, so the plain click listener does not also
            // fire.
            return true;
        });
        refreshInbox();
        // The unread count is taken before the delivery timestamp is saved below.
        Analytics.logEventWithAttributes("inbox_open", MParticle.EventType.Navigation,
                new InboxCountsParams(this, AppInboxBadgeHelper.countUnreadInboxMessages()));
        AppInboxBadgeHelper.saveInboxDeliveryTimestamp();
    }

    /** Reloads the messages from the inbox into the list. */
    void refreshInbox() {
        messages.clear();
        List<LeanplumInboxMessage> all = Leanplum.getInbox().allMessages();
        // A null message list from the inbox is treated as empty.
        if (all != null) {
            messages.addAll(all);
        }
        List<String> titles = new ArrayList<>();
        for (LeanplumInboxMessage message : messages) {
            titles.add(message.getTitle());
        }
        adapter.clear();
        adapter.addAll(titles);
        LOG.debug("INBOX_CHECK, messages = " + messages.size());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_inbox;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }
}
