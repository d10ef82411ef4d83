/*
 * Signs in a test rider on a local backend and calls submitPromoCode directly three times: with an
 * empty field, an unknown code and a valid one. Each server reply is a dialog, found with
 * ShadowDialog.getLatestDialog and searched for its message with shows. The results the screen
 * sets are checked through its shadow.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 10: an empty code shows the error under the field; an unknown one gets the server's refusal; a held one raises the balance. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class PromoCodesActivityTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Depth-first search through the view tree, true at the first TextView whose text equals the
     * given text; a view that is not a ViewGroup ends the loop at once.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void emptyCodeErrsUnderFieldUnknownCodeIsRefusedAndHeldCodeRaisesBalance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        Credentials me = TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+442071234567");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());

        PromoCodesActivity activity = Robolectric.buildActivity(PromoCodesActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.promo_code_error);
        // An empty field is refused on the screen itself, so the error shows without waiting for
        // the server.
        activity.submitPromoCode();
        assertEquals(View.VISIBLE, error.getVisibility());

        ((EditText) activity.findViewById(R.id.promo_code_et)).setText("NOSUCHCODE");
        activity.submitPromoCode();
        await(() -> ShadowDialog.getLatestDialog() != null);

        // The error under the field is hidden again once a code has been sent.
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This promo code is not valid."));
        // A refused code sets no result, so it stays at the default, RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Kept so the wait below can tell the next dialog from this one.
        android.app.Dialog refused = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.promo_code_et)).setText("welcome10");
        activity.submitPromoCode();
        await(() -> ShadowDialog.getLatestDialog() != refused);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "£10.00 was added to your ride credit."));
        // The new balance comes back in the result under the ride credit balance key, formatted as
        // shown on screen.
        assertEquals("£10.00", shadowOf(activity).getResultIntent().getStringExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE"));
    }
}
