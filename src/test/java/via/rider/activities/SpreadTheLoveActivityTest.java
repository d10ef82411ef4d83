/*
 * Builds SpreadTheLoveActivity from its own createIntent with the code "ADA10" and checks that the
 * screen shows the code and that tapping share starts a chooser carrying it.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viavan.rider.R;

/** Share (job 34): the screen shows the rider's code and shares an invitation that carries it. */
@RunWith(RobolectricTestRunner.class)
public class SpreadTheLoveActivityTest {

    @Test
    public void showsAndSharesRidersCode() {
        SpreadTheLoveActivity activity = Robolectric.buildActivity(SpreadTheLoveActivity.class,
                SpreadTheLoveActivity.createIntent(RuntimeEnvironment.getApplication(), "ADA10", true)).setup().get();
        assertEquals("ADA10", ((TextView) activity.findViewById(R.id.tvPromoCode)).getText().toString());
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the invitation text is read
        // from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("ADA10"));
    }
}
