package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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

import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Log in with email and password (job 3) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final BackendStandIn backend = new BackendStandIn();
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+4420");
        activity = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.newIntent(app, LoginScreenImpressionEvent.LoginScreen.WelcomeScreen)).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void submit(String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.tvNext).performClick();
    }

    @Test
    public void rightPasswordStoresCredentialsAndOpensHome() throws Exception {
        submit("ada@example.com", "pw");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA", false));
        assertEquals(Long.valueOf(1001), new CredentialsRepository(activity).getRiderId());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndClearsThePassword() throws Exception {
        submit("ada@example.com", "nope");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The email or the password is wrong.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.etPassword)).getText().toString());
        assertFalse(new CredentialsRepository(activity).getCredentials().isPresent());
    }

    @Test
    public void emptyEmailIsRefusedByTheForm() {
        submit("", "pw");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.error_field_required),
                String.valueOf(((EditText) activity.findViewById(R.id.etEmail)).getError()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
