/*
 * Drives the web login path end to end under Robolectric. It points the app's server URL at a
 * locally started backend, saves London as the city, creates a rider and loads the logged-out
 * configuration, then opens LoginActivity and taps its web login button. The page URL of the
 * started WebLoginActivity is rewritten into a submit URL and fetched with redirects off, so the
 * test can pass the redirect target to the WebView client itself. It then pumps the main looper
 * until an activity start is recorded, and checks that it is HomeActivity and that the rider id
 * was saved.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Log in through the identity provider (job 4): the stand-in's page names the account. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginActivityTest {

    /**
     * A new server for each test instance; tearDown stops it after the test.
     */
    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void providerPageLogsInTheAccountItNames() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // start(0) returns the address stored as the server URL, and commit writes it
        // synchronously, before the API client is fetched a few lines below.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        // City id 2 is the same id the configuration request below is scoped to.
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        TestRiders.createAda(api, "+4420");
        // The logged-out configuration the start screen loads names the login integrations.
        ViaRiderApplication.getInstance().getSettingsManager()
                .update(api.getRiderConfigurations(new CityScopedRequest(null, 2L, null)).execute().body());
        // setup() runs the activity through create, start and resume, so its views exist and can
        // be clicked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.newIntent(app, LoginScreenImpressionEvent.LoginScreen.WelcomeScreen)).setup().get();

        login.findViewById(R.id.llWebLoginBtn).performClick();
        // Robolectric records the intent from the button click instead of launching it, so the
        // test builds WebLoginActivity from that recorded intent.
        Intent web = shadowOf(login).getNextStartedActivity();
        WebLoginActivity activity = Robolectric.buildActivity(WebLoginActivity.class, web).setup().get();
        String page = web.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD");
        // The rest of the original query is kept, for example "/sso/login?x=1" becomes
        // "/sso/submit?email=ada%40example.com&x=1"; with redirects off, the Location header is
        // read instead of followed.
        String redirect = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder()
                .url(page.replace("/sso/login?", "/sso/submit?email=ada%40example.com&")).build()).execute().header("Location");
        WebView webView = activity.findViewById(R.id.webview);
        // Hands the redirect to the client the same way the WebView would when it navigates.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        // Up to 150 rounds of 20 ms, about three seconds, letting main-thread callbacks from
        // background work run; it stops as soon as a started activity is recorded.
        for (int i = 0; i < 150 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // peekNextStartedActivity left the intent in place, so getNextStartedActivity still
        // returns it here.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Long.valueOf(1001), new CredentialsRepository(app).getRiderId());
    }
}
