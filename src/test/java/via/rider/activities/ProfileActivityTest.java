package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 13: from the account screen the rider edits the e-mail, saves it, and the account screen shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class ProfileActivityTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void editedEmailIsSavedAndShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        Credentials me = TestRiders.createAda(api, "+442071234567");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());

        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        TextView email = controller.get().findViewById(R.id.tvProfileEmail);
        await(() -> "ada@example.com".contentEquals(email.getText()));
        assertEquals("ada@example.com", email.getText().toString());
        email.performClick();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        EditAccountInfoActivity editor = Robolectric.buildActivity(EditAccountInfoActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.etEmail)).setText("ada.l@example.com");
        editor.findViewById(R.id.btnAction).performClick();
        await(editor::isFinishing);
        controller.pause().resume();
        await(() -> "ada.l@example.com".contentEquals(email.getText()));
        assertEquals("ada.l@example.com", email.getText().toString());
    }
}
