package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        backend.stop();
    }

    @Test
    public void termsOfUseOpenInWebView() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        RiderConfigurationRepository config = RiderConfigurationRepository.getInstance(app);
        LegalAgreementsWebViewActivity activity = Robolectric.buildActivity(LegalAgreementsWebViewActivity.class,
                LegalAgreementsWebViewActivity.termsOfUseIntent(app, config))
                .setup().get();
        assertEquals("Terms of Use", ((TextView) activity.findViewById(R.id.web_view_toolbar_title)).getText().toString());
        assertEquals(config.getTermsOfUseLink(), shadowOf(activity.getWebView()).getLastLoadedUrl());
    }
}
