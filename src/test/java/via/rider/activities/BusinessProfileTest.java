/*
 * Walks a business profile through its life against local backend and payment-provider servers.
 * The rider account and a card are first created through the API; then the add-profile screen
 * refuses a malformed email, a valid email leads to the payment-method screen that creates the
 * profile, and the edit screen removes it. Profile counts are read back from the backend after
 * each step, and both servers are stopped after the test.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;



import standin.BackendStandIn;
import standin.PaymentProviderStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/**
 * Job 14: a malformed work email is refused; a good one leads to the payment choice, which creates the
 * business profile with the chosen card; the profile's page then deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class BusinessProfileTest {

    private final BackendStandIn backend = new BackendStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();
    private ViaApi api;
    private Credentials me;

    @After
    public void stop() {
        // Runs even when the test fails, so the servers are always stopped.
        backend.stop();
        provider.stop();
    }

    /**
     * Reads the account's persona list fresh from the backend; 1 is the starting count in this
     * test and 2 means the business profile was added.
     */
    private int profiles() {
        try {
            return api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body().getPersonas().getPersonas().size();
        } catch (Exception e) {
            // Turns any request failure into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void workProfileAddedWithCardThenDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server URL is stored before the API client is obtained on the next line, so that
        // client talks to the local backend.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        api = ApiProvider.getInstance().getViaAPI();
        me = TestRiders.createAda(api, "+442071234567");
        // Saved credentials let the screens' own requests authenticate as the new rider.
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        provider.start(0);
        TestRiders.addCard(api, me, "4111111111111111");
        // The settings manager gets the account as read after the card was added, so the screens
        // see that card.
        ViaRiderApplication.getInstance().getSettingsManager().setAccount(
                api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body());

        AddProfileActivity add = Robolectric.buildActivity(AddProfileActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.etEmail)).setText("not-an-email");
        add.findViewById(R.id.tvNext).performClick();
        // A malformed email shows a dialog instead of moving on; the unchanged count and the
        // absence of a started activity show that nothing was created.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, profiles());
        assertNull(shadowOf(add).peekNextStartedActivityForResult());

        ((EditText) add.findViewById(R.id.etEmail)).setText("ada@work.example");
        add.findViewById(R.id.tvNext).performClick();
        await(() -> shadowOf(add).peekNextStartedActivityForResult() != null);
        Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;

        // Kept so that, after creation, an unchanged latest dialog shows no error dialog appeared.
        android.app.Dialog refused = ShadowDialog.getLatestDialog();
        ChangePaymentMethodActivity change = Robolectric.buildActivity(ChangePaymentMethodActivity.class, choose).setup().get();
        RecyclerView cards = change.findViewById(R.id.rvCards);
        // The list fills asynchronously to two rows; make-default on the first row picks that card
        // for the new profile.
        await(() -> cards.getChildCount() == 2);
        cards.getChildAt(0).findViewById(R.id.btnMakeDefault).performClick();
        change.findViewById(R.id.btnCreate).performClick();
        await(() -> change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals(refused, ShadowDialog.getLatestDialog()); // the commuter-benefit cards answered, no error dialog
        // The new profile's id comes back as a Long extra in the result intent and is used to open
        // the edit screen below.
        Long newProfile = (Long) shadowOf(change).getResultIntent().getSerializableExtra(
                "via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA");
        assertNotNull(newProfile);
        assertEquals(2, profiles());

        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(app, EditProfileActivity.class).putExtra(EditProfileActivity.EXTRA_PERSONA_ID, (long) newProfile)).setup().get();
        assertEquals("ada@work.example", ((TextView) edit.findViewById(R.id.tvProfileEmail)).getText().toString());
        assertTrue(((TextView) edit.findViewById(R.id.tvProfilePaymentMethod)).getText().toString().contains("1111"));
        // Removal goes through a confirmation dialog whose positive button sends the delete, and
        // the screen finishes once it is done.
        edit.findViewById(R.id.btnRemoveProfileFake).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaDialogPositive).performClick();
        await(() -> edit.isFinishing());
        assertEquals(1, profiles());
        // Besides the backend count, the account cached in the settings manager must also be down
        // to one persona.
        assertTrue(ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse().getPersonas().getPersonas().size() == 1);
    }
}
