/*
 * Tests the payment redirect step: the activity opens the provider URL given in its redirect
 * extra, and when it is reopened with the return deep link it finishes with a result that holds
 * the original paymentData and the redirect result as details. A second test checks, from a host
 * screen, that recreating that screen does not start the redirect activity again.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import via.rider.ViaRiderApplication;
import via.rider.fragments.AdyenRedirectFragment;
import via.rider.model.Country;

/** Job 9, 3-D Secure / redirect step: the provider's page opens and its result returns as payment data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdyenRedirectActivityTest {

    @Test
    public void redirectPageResultComesBackAsPaymentData() throws Exception {
        // The redirect data is a JSON string with type, url and paymentData; paymentData comes
        // back unchanged in the result.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AdyenRedirectActivity.class).putExtra("extra_redirect_data",
                "{\"type\":\"redirect\",\"url\":\"https://pay.example/3ds\",\"paymentData\":\"pd-1\"}");
        ActivityController<AdyenRedirectActivity> controller = Robolectric.buildActivity(AdyenRedirectActivity.class, start).setup();
        AdyenRedirectActivity activity = controller.get();
        assertEquals("https://pay.example/3ds", shadowOf(activity).getNextStartedActivity().getDataString());

        // The return link's redirectResult query value is delivered as a new intent to the same
        // activity instance, which is what makes it finish.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rider://payment?redirectResult=ok-3ds")));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject data = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("payment_data"));
        assertEquals("pd-1", data.getString("paymentData"));
        assertEquals("ok-3ds", data.getJSONObject("details").getString("redirectResult"));
    }

    /**
     * This test uses the app's own Application class, while the first uses the platform's plain
     * one.
     */
    @Test
    @Config(application = ViaRiderApplication.class)
    public void redirectPageOpensOnceWhenTheScreenTurns() {
        // Any screen of the app can host the redirect; the country picker is a small one.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CountrySearchActivity.class)
                .putExtra("original.country.extra", new Country("FR", "+33", 0));
        ActivityController<CountrySearchActivity> controller = Robolectric.buildActivity(CountrySearchActivity.class, start).setup();
        // The helper starts the redirect activity for a result from the host screen.
        AdyenRedirectFragment.startForResult(controller.get(), "{\"type\":\"redirect\",\"url\":\"https://pay.example/3ds\"}");
        assertEquals(AdyenRedirectActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Recreating the screen as a rotation would; the redirect already started must not start
        // again, so no further activity is queued.
        controller.recreate();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
