/*
 * Checks the inbox screen against two messages given to InboxServerStandIn: the list adapter must
 * hold both, both start unread, and clicking the first row lowers the Leanplum unread count from 2
 * to 1.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.leanplum.InboxServerStandIn;
import com.leanplum.Leanplum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viavan.rider.R;

/** Inbox (job 35): the delivered messages are listed; reading one lowers the unread count. */
@RunWith(RobolectricTestRunner.class)
public class InboxActivityTest {

    @Test
    public void listsMessagesAndReadsOne() {
        // Delivery comes first so the activity already finds both messages when setup() creates
        // it.
        InboxServerStandIn.deliver("Welcome", "Weekend offer");
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvInboxMessages);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, Leanplum.getInbox().unreadCount());
        list.performItemClick(null, 0, 0);
        assertEquals(1, Leanplum.getInbox().unreadCount());
    }
}
