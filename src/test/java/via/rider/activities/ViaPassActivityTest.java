/*
 * Runs the pass purchase flow end to end. The test starts a BackendStandIn and a
 * PaymentProviderStandIn, saves a city and a new rider with a card, opens ViaPassActivity and
 * picks the second option. It then confirms the purchase, turns auto-renew off and confirms again.
 * The final checks compare the screen with the account fetched back through the API, so the UI and
 * the backend must agree that the pass is active with auto-renew off. tapYes confirms each dialog,
 * and stop shuts both servers down after the test.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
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
import via.rider.frontend.entity.subscription.ActiveSubscription;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 12: the rider picks a pass, buys it with the card on file, sees it active with auto-renew, then turns auto-renew off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class ViaPassActivityTest {

    private final BackendStandIn backend = new BackendStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();

    @After
    public void stop() {
        backend.stop();
        provider.stop();
    }

    /**
     * Waits for a showing dialog, clicks its positive button (button1) and idles the main looper
     * so the click's handlers run before the caller continues.
     */
    private static void tapYes() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passBoughtIsActiveWithAutoRenewWhichTurnsOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        provider.start(0);
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        Credentials me = TestRiders.createAda(api, "+442071234567");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        // The purchase later charges this card on file, added through the API for the rider
        // created above.
        TestRiders.addCard(api, me, "4111111111111111");

        ViaPassActivity activity = Robolectric.buildActivity(ViaPassActivity.class).setup().get();
        // A child count of 2 means both pass options have been laid out as rows, so getChildAt(1)
        // below is the second one.
        await(() -> activity.findViewById(R.id.subscription_options_list) != null
                && ((RecyclerView) activity.findViewById(R.id.subscription_options_list)).getChildCount() == 2);
        ((RecyclerView) activity.findViewById(R.id.subscription_options_list)).getChildAt(1).performClick();
        // The price text fills in only after the chosen option's details load, so the test waits
        // for non-empty text.
        await(() -> activity.findViewById(R.id.tvPrice) != null && ((TextView) activity.findViewById(R.id.tvPrice)).getText().length() > 0);
        assertEquals("£89.00", ((TextView) activity.findViewById(R.id.tvPrice)).getText().toString());
        activity.findViewById(R.id.btnPurchase).performClick();
        tapYes();

        assertEquals("Monthly pass", ((TextView) activity.findViewById(R.id.tvSubscriptionTitle)).getText().toString());
        // The auto-renew view must implement Checkable; the same reference is checked again at the
        // end.
        Checkable autoRenew = activity.findViewById(R.id.ivCheckAutoRenew);
        // A freshly bought pass must start with auto-renew on.
        assertTrue(autoRenew.isChecked());

        activity.findViewById(R.id.ivCheckAutoRenew).performClick();
        tapYes();
        // The progress layout hides once the auto-renew update finishes, so the backend query
        // below sees the change.
        await(() -> activity.progressLayout.getVisibility() == View.GONE);
        // The account is fetched for city 2, the city saved above.
        ActiveSubscription pass = api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body().getRiderAccount().getActiveSubscription();
        assertEquals("Monthly pass", pass.getTitle());
        assertFalse(pass.isAutoRenew());
        assertFalse(autoRenew.isChecked());
    }
}
