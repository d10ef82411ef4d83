/*
 * Runs the ride-credit screen under Robolectric against the backend and payment-provider servers
 * the test starts. A signed-in rider with a saved card buys the first purchase option through two
 * dialogs, and the test checks the balance label. The test then presses the auto-refill toggle and
 * reads the account back from the backend to see that the flag was stored. All setup happens
 * before the activity is built, because the screen loads with whatever server URL, city and
 * credentials are already saved.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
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
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 11: the rider buys the first credit option with the card on file, sees the balance rise and turns auto-refill on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class RideCreditActivityTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own pair of servers,
     * and stop() shuts them afterwards.
     */
    private final BackendStandIn backend = new BackendStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();

    @After
    public void stop() {
        backend.stop();
        provider.stop();
    }

    @Test
    public void creditBoughtRaisesBalance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL returned by start(0) is stored before the API
        // and the screen are created below.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        provider.start(0);
        // City id 2 is used again at the end in the CityScopedRequest that reads the account.
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        Credentials me = TestRiders.createAda(api, "+442071234567");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        // The card is added through the API before launch, so the purchase can charge the card on
        // file.
        TestRiders.addCard(api, me, "4111111111111111");

        RideCreditActivity activity = Robolectric.buildActivity(RideCreditActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.purchase_options_list);
        // ScreenWait.await gives up silently after about 10 s, so a list that is too short first
        // shows up at getChildAt or at the asserts.
        await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button1).performClick();
        // A different latest dialog means the purchase answer has come back; its positive button
        // then closes it.
        await(() -> ShadowDialog.getLatestDialog() != confirm);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Runs the posted main-thread work, such as the balance update, before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("£22.00", ((TextView) activity.findViewById(R.id.ride_credit_balance)).getText().toString());

        activity.findViewById(R.id.billing_auto_refill).performClick();
        // The progress layout hides once the auto-refill request has finished, so the read below
        // sees the stored value.
        await(() -> activity.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        assertTrue(api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body().getRiderAccount().getAccountBalance().getDoAutoRefill());
    }
}
