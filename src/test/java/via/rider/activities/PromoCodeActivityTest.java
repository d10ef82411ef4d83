/*
 * Checks the sign-up promo code screen with no backend: Done turns off when the field is emptied,
 * turns on for a typed code, and on click the code comes back in the screen's OK result.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import via.rider.ViaRiderApplication;
import viavan.rider.R;

/** The sign-up promo code screen: Done follows the field and returns the typed code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class PromoCodeActivityTest {

    @Test
    public void emptyCodeDisablesDoneAndTypedCodeIsReturned() {
        PromoCodeActivity activity = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.promo_code_et);
        TextView done = activity.findViewById(R.id.toolbarDone);

        // Typing then clearing makes the field's change handler see empty text, not only the
        // starting state.
        field.setText("X");
        field.setText("");
        assertFalse(done.isEnabled());

        field.setText("SAVE10");
        assertTrue(done.isEnabled());
        done.performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // The code comes back in the result under the PromoCodeActivity.PROMOCODE.EXTRA key.
        assertEquals("SAVE10", Shadows.shadowOf(activity).getResultIntent().getStringExtra("PromoCodeActivity.PROMOCODE.EXTRA"));
    }
}
