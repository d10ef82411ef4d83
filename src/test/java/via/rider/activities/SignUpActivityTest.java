/*
 * Starts the app from its launcher intent with HomeActivity, taps Sign up and builds
 * SignUpActivity from the intent that tap recorded. The test then fills the form and checks that
 * submitting leads to the code-entry screen and that the backend recorded a code for the phone.
 * setUp points the app's server URL at a freshly started BackendStandIn, grants location
 * permissions and sets the standin.location property before any activity is built; tearDown stops
 * the backend and clears the property. waitFor advances the main looper while polling, so
 * background responses and UI updates can land.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Sign up (job 6) against the backend stand-in, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private final BackendStandIn backend = new BackendStandIn();
    private SignUpActivity activity;

    /** From the launcher intent: the start shows the welcome pager, whose "Sign up" opens the form. */
    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before HomeActivity reads it.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The property holds "latitude,longitude" as one comma-separated string.
        System.setProperty("standin.location", "51.5074,-0.1278");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The sign-up button only appears once the welcome pager replaces the splash, so the test
        // polls for it before clicking.
        waitFor(() -> home.findViewById(R.id.btnSignUp) != null && home.findViewById(R.id.btnSignUp).isShown());
        home.findViewById(R.id.btnSignUp).performClick();
        activity = Robolectric.buildActivity(SignUpActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("standin.location");
    }

    /**
     * Polls up to 150 rounds, each idling 100 ms of looper time and sleeping 20 ms of real time.
     * It returns silently on timeout, so the caller's next assertion is what fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The rider types into a field that shows on the form. */
    private void type(int field, String text) {
        // Asserting isShown first catches a field that exists but is hidden on the form.
        assertTrue(activity.findViewById(field).isShown());
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void newRiderFillsTheFormAndGoesOnToTheCode() throws Exception {
        type(R.id.first_name, "Ada");
        type(R.id.last_name, "Lovelace");
        type(R.id.etEmail, "ada@example.com");
        type(R.id.cell_phone, "2071234567");
        // With the other four fields filled, Next must stay disabled until the password is typed.
        assertFalse(activity.findViewById(R.id.tvNext).isEnabled());
        type(R.id.etPassword, "Secret123");
        activity.findViewById(R.id.tvNext).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EnterVerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        // The key string must match the one SignUpActivity uses when it puts the PhoneDetails
        // extra, or the cast receives null.
        PhoneDetails phone = (PhoneDetails) next.getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        // The backend keys sent codes by the phone's E.164 form.
        assertNotNull(backend.sentCode(phone.getE164Format()));
    }
}
