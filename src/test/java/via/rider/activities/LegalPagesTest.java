/*
 * Opens the legal web view in two ways and checks the page it shows by fetching the web view's
 * last loaded URL and reading the body. One test builds the terms intent directly, after pointing
 * the server setting at a freshly started BackendStandIn and clearing the cached configuration
 * singleton. The other opens the map through MapStart, clicks the help center, and follows the
 * support center's two links in turn. MapStart.close shuts the backend in tearDown.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.BackendStandIn;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Legal pages (job 38): the terms of use open, titled, in the web view at the configured terms link. */
@RunWith(RobolectricTestRunner.class)
public class LegalPagesTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        MapStart.close(backend);
    }

    /** The page the web view was given, as the server answers it. */
    private static String shownPage(LegalAgreementsWebViewActivity activity) throws Exception {
        // Robolectric's web view shadow only records the URL, so opening it here makes a real
        // request and the assertion sees what the server serves at that address.
        try (InputStream in = new URL(shadowOf(activity.getWebView()).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void termsOfUseOpenInWebView() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The address returned by backend.start is committed synchronously before the repository
        // is created, so the terms link resolves against this test's server.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        Field kept = RiderConfigurationRepository.class.getDeclaredField("sInstance"); // a fresh install: no links an earlier test's configuration gave
        kept.setAccessible(true);
        // Nulling the static field makes getInstance build a new repository from the preferences
        // just written.
        kept.set(null, null);
        RiderConfigurationRepository config = RiderConfigurationRepository.getInstance(app);
        LegalAgreementsWebViewActivity activity = Robolectric.buildActivity(LegalAgreementsWebViewActivity.class,
                LegalAgreementsWebViewActivity.termsOfUseIntent(app, config))
                .setup().get();
        assertEquals("Terms of Use", ((TextView) activity.findViewById(R.id.web_view_toolbar_title)).getText().toString());
        assertTrue(shownPage(activity).contains("<h1>Terms of Use</h1>")); // the app's default link on the server setting
    }

    @Test
    public void supportCenterOpensTheConfiguredTermsAndPrivacyPages() throws Exception {
        MapActivity map = MapStart.open(backend).get();
        map.getWindow().getDecorView().findViewWithTag("help_center").performClick();
        ScreenWait.await(() -> shadowOf(map).peekNextStartedActivity() != null);
        SupportCenterActivity center = Robolectric.buildActivity(SupportCenterActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        String[] titles = {"Terms of Use", "Privacy Policy"};
        int[] links = {R.id.tvTermsOfUSe, R.id.tvPrivacyPolicy};
        // Index i pairs each link view with its expected heading, 0 for terms and 1 for privacy.
        // Each click's intent is consumed by getNextStartedActivity, so the second pass reads the
        // second intent.
        for (int i = 0; i < 2; i++) {
            center.findViewById(links[i]).performClick();
            LegalAgreementsWebViewActivity page = Robolectric.buildActivity(LegalAgreementsWebViewActivity.class,
                    shadowOf(center).getNextStartedActivity()).setup().get();
            assertTrue(shownPage(page).contains("<h1>" + titles[i] + "</h1>"));
        }
    }
}
