package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.repository.CityRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Sign up (job 6) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private final BackendStandIn backend = new BackendStandIn();
    private SignUpActivity activity;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        activity = Robolectric.buildActivity(SignUpActivity.class, new Intent(app, SignUpActivity.class)).setup().get();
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

    @Test
    public void newRiderFillsTheFormAndGoesOnToTheCode() throws Exception {
        ((EditText) activity.findViewById(R.id.first_name)).setText("Ada");
        ((EditText) activity.findViewById(R.id.last_name)).setText("Lovelace");
        ((EditText) activity.findViewById(R.id.etEmail)).setText("ada@example.com");
        ((EditText) activity.findViewById(R.id.cell_phone)).setText("2071234567");
        assertFalse(activity.findViewById(R.id.tvNext).isEnabled());
        ((EditText) activity.findViewById(R.id.etPassword)).setText("Secret123");
        activity.findViewById(R.id.tvNext).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EnterVerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        PhoneDetails phone = (PhoneDetails) next.getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        assertNotNull(backend.sentCode(phone.getE164Format()));
    }
}
