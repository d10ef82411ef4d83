/*
 * Checks ForgotPasswordActivity for a known email. setUp points the app at BackendStandIn, saves
 * London and creates Ada with phone +4420. The test types her email, taps Next and waits for the
 * AlertDialog. The dialog must show the sms-sent text and the backend must have recorded a message
 * to +4420. Accepting the dialog finishes the screen with RESULT_OK and EXTRA_SMS_SENT set to
 * true.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.repository.CityRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Forgot password (job 5) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private final BackendStandIn backend = new BackendStandIn();

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+4420");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Idles the main looper and sleeps 20 ms per round, up to 100 rounds (about 2 s). It returns
     * null if no AlertDialog showed, so callers fail when they use the result.
     */
    private static AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void knownEmailGetsTheSmsAndReturnsSmsSent() throws Exception {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etForgotPasswordEmail)).setText("ada@example.com");

        activity.findViewById(R.id.tvNext).performClick();
        AlertDialog dialog = awaitDialog();

        assertEquals(activity.getString(R.string.forgot_password_sms_sent),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Each sentMessages entry starts with the phone number and ": ", so the first one must be
        // addressed to Ada's number.
        assertTrue(backend.sentMessages().get(0).startsWith("+4420: "));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's handler can finish the activity and set its result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
    }
}
