package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Deep link (job 2): a promo-code link reaches the launcher with its page and code. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkingActivityTest {

    @Test
    public void promoLinkHandsCodeToLauncher() {
        DeeplinkingActivity activity = Robolectric.buildActivity(DeeplinkingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("viarider://open?page=promo_codes&promo_code=ADA10")))
                .create().get();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("promo_codes", home.getStringExtra("page"));
        assertEquals("ADA10", home.getStringExtra("promo_code"));
    }
}
