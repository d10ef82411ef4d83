/*
 * Checks code entry on EnterVerificationCodeActivity. The test points the app at BackendStandIn,
 * saves London as the city and asks the backend for an SMS verification of PHONE. It then opens
 * the screen with the phone details, billing type REQUIRED and the CREATE_PROFILE flow as extras.
 * The code the backend sent is read back with sentCode. A different code must raise the wrong-code
 * dialog and start nothing; the sent code must mark the phone verified and go on to
 * AddPaymentMethodActivity. No submit button is pressed, because setting the text alone sends the
 * code.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request2.StartVerificationRequest;
import via.rider.model.VerificationFlow;
import via.rider.repository.CityRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Phone verification with a code (job 7) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnterVerificationCodeActivityTest {

    private static final String PHONE = "+442071234567";
    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Idles the main looper and sleeps 20 ms per round, at most 150 rounds (about 3 s). It returns
     * without failing, so the caller's next assertion reports a timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void wrongCodeIsRefusedAndTheSentCodeAccepted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        // Verification is started through the API before the screen opens, so the backend holds a
        // code for PHONE that sentCode can return.
        ApiProvider.getInstance().getViaAPI().startVerification(new StartVerificationRequest(null, 2L, null,
                PHONE, "+44", VerificationType.SMS)).execute();
        // Extras are put under their literal key strings, which must equal the keys the activity
        // reads.
        Intent intent = new Intent(app, EnterVerificationCodeActivity.class)
                .putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", new PhoneDetails("GB", PHONE, "+44"))
                .putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE", BillingType.REQUIRED)
                .putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", VerificationFlow.CREATE_PROFILE);
        EnterVerificationCodeActivity activity = Robolectric.buildActivity(EnterVerificationCodeActivity.class, intent).setup().get();
        EditText code = activity.findViewById(R.id.inputCodeView);
        String sent = backend.sentCode(PHONE);

        // Picks a wrong code that cannot equal the sent one: 0000, or 1111 if 0000 was sent.
        code.setText(sent.equals("0000") ? "1111" : "0000");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The code is wrong. Please try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog is dismissed, the wrong code must not have started any activity.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        code.setText(sent);
        // The correct code is typed into the same field, and the test waits until an activity has
        // been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(backend.isPhoneVerified(PHONE));
        assertEquals(AddPaymentMethodActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
