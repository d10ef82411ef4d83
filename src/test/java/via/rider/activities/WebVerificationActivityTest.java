/*
 * Checks that the WebView client of WebVerificationActivity lets ordinary pages load, and that it
 * finishes the activity with RESULT_OK only when a URL under the redirect address is requested.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import via.rider.ViaRiderApplication;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import viavan.rider.R;

/** The web check ends in success only when the page goes to the success address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class WebVerificationActivityTest {

    @Test
    public void successAddressFinishesWithOkOtherPagesLoad() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebVerificationActivity.class)
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", "http://127.0.0.1:1/web_verification")
                .putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", "http://127.0.0.1:1/web_verification/done");
        // Only create() is run, which is enough for the WebView and its client to exist.
        WebVerificationActivity activity = Robolectric.buildActivity(WebVerificationActivity.class, intent).create().get();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();

        // Returning false lets the WebView load the page itself; this path does not start with the
        // redirect address.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/web_verification/step2"));
        assertFalse(activity.isFinishing());

        // A query string after the redirect address still counts as success, so the check is not
        // exact string equality.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/web_verification/done?id=7"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }
}
