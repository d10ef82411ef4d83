/*
 * Exercises the billing screen, EditCreditCardActivity, against BackendStandIn and
 * PaymentProviderStandIn. The first test gives Ada two cards through TestRiders. On the screen it
 * makes the card ending 4444 the default, then removes the one ending 1111, confirming each step
 * in a dialog and checking the backend's account through cards(). The second test disconnects all
 * networks and checks that accepting the dialog shown on opening closes the screen. The helpers
 * cards() and addCard read the api and me fields, which the first test sets before using them.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;


import standin.BackendStandIn;
import standin.PaymentProviderStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 9: on the billing screen the rider makes the second card the default and removes the first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class EditCreditCardActivityTest {

    private final BackendStandIn backend = new BackendStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();
    /**
     * Both fields are set inside the first test once the backend is running, and the helpers read
     * them.
     */
    private ViaApi api;
    private Credentials me;

    @After
    public void stop() {
        backend.stop();
        provider.stop();
    }

    /**
     * Adds a card through TestRiders and returns its payment method id; the test keeps the second
     * id to match against the account later.
     */
    private long addCard(String number) throws Exception {
        return TestRiders.addCard(api, me, number);
    }

    /**
     * Reads the rider's cards from the backend rather than the screen, so assertions see what the
     * server stored.
     */
    private List<PaymentMethodDetails> cards() throws Exception {
        return api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body().getRiderAccount().getPaymentMethodDetails();
    }

    /**
     * Returns the child row whose payment-method name ends with the given last four digits. Only
     * rows currently attached as children are searched; if none matches, it throws an
     * AssertionError.
     */
    private static View row(RecyclerView list, String lastFour) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(R.id.tvPaymentMethodName);
            if (name != null && name.getText().toString().endsWith(lastFour)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + lastFour);
    }

    /**
     * Waits for a showing dialog, then taps android.R.id.button1, the positive button id of the
     * platform alert layout.
     */
    private static void confirm() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View yes = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        yes.performClick();
    }

    @Test
    public void secondCardMadeDefaultAndFirstRemoved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        provider.start(0);
        api = ApiProvider.getInstance().getViaAPI();
        me = TestRiders.createAda(api, "+442071234567");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        addCard("4111111111111111");
        long second = addCard("5555555555554444");

        EditCreditCardActivity activity = Robolectric.buildActivity(EditCreditCardActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvCards);
        // Two cards yield three children, so waiting for three means both card rows are bound
        // before they are looked up.
        await(() -> list.getAdapter() != null && list.getChildCount() == 3);

        row(list, "4444").findViewById(R.id.btnMakeDefault).performClick();
        confirm();
        // Polls the backend until the card with id second is the default. Request exceptions are
        // rethrown as AssertionError because the lambda cannot throw checked exceptions.
        await(() -> {
            try {
                return cards().stream().anyMatch(c -> c.getId() == second && c.isDefault());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Also waits for the progress layout to hide, so the list has settled before the next row
        // lookup.
        await(() -> list.getChildCount() == 3 && activity.progressLayout.getVisibility() == View.GONE);

        // With the default already moved to 4444, removing 1111 should leave one card that is
        // still the default.
        row(list, "1111").findViewById(R.id.btnRemovePaymentMethod).performClick();
        confirm();
        await(() -> {
            try {
                return cards().size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(second, (long) cards().get(0).getId());
        assertTrue(cards().get(0).isDefault());
    }

    @Test
    public void billingScreenOpenedOfflineClosesFromTheNoNetworkDialog() throws Exception {
        // Both Wi-Fi and mobile are set disconnected before the activity is built, so the
        // no-network dialog comes up as it opens.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }

        EditCreditCardActivity activity = Robolectric.buildActivity(EditCreditCardActivity.class).setup().get();
        // Taps that dialog's positive button, then waits until the activity is finishing.
        confirm();
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
