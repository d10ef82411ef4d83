package via.rider.activities;

import static org.junit.Assert.assertEquals;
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

/** Job 9, 3-D Secure / redirect step: the provider's page opens and its result returns as payment data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdyenRedirectActivityTest {

    @Test
    public void redirectPageResultComesBackAsPaymentData() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AdyenRedirectActivity.class).putExtra("extra_redirect_data",
                "{\"type\":\"redirect\",\"url\":\"https://pay.example/3ds\",\"paymentData\":\"pd-1\"}");
        ActivityController<AdyenRedirectActivity> controller = Robolectric.buildActivity(AdyenRedirectActivity.class, start).setup();
        AdyenRedirectActivity activity = controller.get();
        assertEquals("https://pay.example/3ds", shadowOf(activity).getNextStartedActivity().getDataString());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rider://payment?redirectResult=ok-3ds")));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject data = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("payment_data"));
        assertEquals("pd-1", data.getString("paymentData"));
        assertEquals("ok-3ds", data.getJSONObject("details").getString("redirectResult"));
    }
}
