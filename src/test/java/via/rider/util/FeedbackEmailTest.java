/*
 * Checks that EmailSender.sendFeedbackEmail passes a mailto SENDTO intent to the supplied
 * consumer, addressed to the given support address and with the rider id in the body.
 */
package via.rider.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendStandIn;
import via.rider.frontend.entity.auth.Credentials;

/** Feedback by e-mail (job 33): a mail intent addressed to support, naming the rider. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEmailTest {

    @Test
    public void feedbackMailGoesToSupport() {
        // The AtomicReference captures the intent through mail::set, so no activity is started.
        AtomicReference<Intent> mail = new AtomicReference<>();
        // Optional is not imported, so it resolves to the class in via.rider.util. Rider id 1001
        // must then appear in the text as "Rider id: 1001".
        EmailSender.sendFeedbackEmail(Optional.of(new Credentials(1001L, "t")), BackendStandIn.SUPPORT_EMAIL, null, mail::set, false);
        assertEquals(Intent.ACTION_SENDTO, mail.get().getAction());
        assertEquals("mailto", mail.get().getData().getScheme());
        assertArrayEquals(new String[]{BackendStandIn.SUPPORT_EMAIL}, mail.get().getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.get().getStringExtra(Intent.EXTRA_TEXT).contains("Rider id: 1001"));
    }
}
