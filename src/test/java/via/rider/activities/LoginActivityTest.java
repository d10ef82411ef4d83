/*
 * Drives LoginActivity against BackendStandIn. setUp points the server setting at a freshly
 * started backend, grants location, creates the rider Ada, opens HomeActivity from the launcher
 * intent, and clicks the welcome pager's login button once it shows. submit fills the form, and
 * loginThenHome waits for the login screen to start its next activity. The tests cover a correct
 * login, the login message shown after a card save reloads the account, a texted temporary
 * password that forces a change, a wrong password, and an empty email.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import standin.PaymentProviderStandIn;
import via.rider.TestRiders;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.frontend.ApiProvider;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Log in with email and password (job 3) from the welcome pager's "Log in", against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final BackendStandIn backend = new BackendStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();
    /**
     * setUp rebuilds it from the intent the home screen starts, so every test begins on a fresh
     * login screen.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("standin.location", "51.5074,-0.1278");
        TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+4420");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The home screen shows a splash before the pager, so the login button is awaited rather
        // than clicked at once.
        waitFor(() -> home.findViewById(R.id.btnLogin) != null && home.findViewById(R.id.btnLogin).isShown());
        home.findViewById(R.id.btnLogin).performClick();
        activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        MapStart.close(backend);
        provider.stop();
    }

    /**
     * Gives up silently after 150 rounds of 100 ms looper time and 20 ms real sleep, about 3 s of
     * real time and 15 s of looper time. Callers assert afterwards where a timeout matters.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void submit(String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.tvNext).performClick();
    }

    /**
     * Logs in as Ada with the given password and returns the first activity the login screen
     * starts, or null if none starts within waitFor's limit.
     */
    private Intent loginThenHome(String password) throws InterruptedException {
        submit("ada@example.com", password);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rightPasswordStoresCredentialsAndOpensTheMap() throws Exception {
        Intent home = loginThenHome("pw");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The boolean extra, looked up by its full key, marks this home start as following a
        // login. It defaults to false when absent, so a missing extra fails the test.
        assertTrue(home.getBooleanExtra("via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA", false));
        assertEquals(Long.valueOf(1001), new CredentialsRepository(activity).getRiderId());
        // The pick-up button being shown is the sign that the map came up from the home intent.
        assertTrue(MapStart.follow(home).get().findViewById(R.id.pick_up_button).isShown());
    }

    @Test
    public void loginMessageShowsOnTheMapOnceAnAccountAnswerBringsAMessage() throws Exception {
        backend.messageWithAccount("ada@example.com", "Your profile is ready."); // an account answer with a message makes the map show the ones it was opened with
        Intent home = loginThenHome("pw"); // the login answer's message goes to home, and home hands it to the map
        assertEquals("Welcome back, Ada!", home.getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
        MapActivity map = MapStart.follow(home).get();

        // Only this test starts the payment provider, because only it saves a card.
        provider.start(0);
        map.getWindow().getDecorView().findViewWithTag("billing").performClick(); // "Payment" in the side menu
        Intent payment = shadowOf(map).getNextStartedActivity();
        EditPaymentMethodsActivity screen = Robolectric.buildActivity(EditPaymentMethodsActivity.class, payment).setup().get();
        // Waits for the methods view to create its credit card view before typing into the card
        // fields.
        waitFor(() -> ((AvailablePaymentMethodsView) screen.findViewById(R.id.llPaymentMethods)).getCreditCardView() != null);
        ((EditText) screen.findViewById(R.id.etCardNumber)).setText("4111111111111111");
        ((EditText) screen.findViewById(R.id.etCardExpiry)).setText("12/30");
        ((EditText) screen.findViewById(R.id.etCardCvv)).setText("123");
        screen.findViewById(R.id.btnSavePaymentMethod).performClick();
        // Saving the card finishes the screen. Robolectric does not pass results between
        // separately built activities, so its result intent is handed to the map by hand.
        waitFor(screen::isFinishing);
        shadowOf(map).receiveResult(payment, Activity.RESULT_OK, shadowOf(screen).getResultIntent()); // the map loads the account again

        // The expected text is the login message from the home intent, not the account answer's
        // "Your profile is ready.".
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Welcome back, Ada!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void textedTemporaryPasswordLeadsToChangingIt() throws Exception {
        activity.findViewById(R.id.forgot_password_link).performClick();
        Intent forgotIntent = shadowOf(activity).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, forgotIntent).setup().get();
        ((EditText) forgot.findViewById(R.id.etForgotPasswordEmail)).setText("ada@example.com");
        forgot.findViewById(R.id.tvNext).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog button's handling before the forgot screen's result is taken and
        // handed back to the login screen by hand.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(forgotIntent, Activity.RESULT_OK, shadowOf(forgot).getResultIntent());
        // The backend's first sent SMS carries the temporary password as its last space-separated
        // word. A message ending in a space would give an empty password.
        String sms = backend.sentMessages().get(0);
        String temporary = sms.substring(sms.lastIndexOf(' ') + 1);

        // Logging in with the temporary password makes the map start ChangePasswordActivity
        // straight away.
        Intent change = shadowOf(MapStart.follow(loginThenHome(temporary)).get()).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((EditText) screen.findViewById(R.id.etCurrentPassword)).setText(temporary);
        ((EditText) screen.findViewById(R.id.etNewPassword)).setText("pw2");
        screen.findViewById(R.id.tvNext).performClick();
        // Any showing dialog is accepted here, not only an AlertDialog, and its message must
        // confirm the change.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your password has been changed.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Dropping the stored credentials ends the session, so the next login must succeed on the
        // new password alone.
        new CredentialsRepository(activity).drop();
        assertEquals(HomeActivity.class.getName(), loginThenHome("pw2").getComponent().getClassName()); // the new password logs in
        assertEquals(Long.valueOf(1001), new CredentialsRepository(activity).getRiderId());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndClearsThePassword() throws Exception {
        submit("ada@example.com", "nope");
        // Waits only for an AlertDialog to exist, not for it to be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The email or the password is wrong.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field is checked only after the positive button and an idle, so the password must be
        // empty once the error is dismissed.
        assertEquals("", ((EditText) activity.findViewById(R.id.etPassword)).getText().toString());
        assertFalse(new CredentialsRepository(activity).getCredentials().isPresent());
    }

    @Test
    public void emptyEmailIsRefusedByTheForm() {
        // An empty email is refused on the device: the field shows the required-field error, no
        // activity starts, and no backend answer is awaited.
        submit("", "pw");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.error_field_required),
                String.valueOf(((EditText) activity.findViewById(R.id.etEmail)).getError()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
