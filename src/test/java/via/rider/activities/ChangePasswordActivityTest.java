package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request.body.LoginRequest;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Change password (job 15) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void newPasswordReplacesTheOldOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        TestRiders.createAda(api, "+4420");
        Credentials me = api.login(new LoginRequest("ada@example.com", "pw", 2L, null, null)).execute().body().getWhoAmI();
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etCurrentPassword)).setText("pw");
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText("pw2");
        assertTrue(activity.findViewById(R.id.tvNext).isEnabled());

        activity.findViewById(R.id.tvNext).performClick();
        for (int i = 0; i < 150 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(me.getAuthToken().equals(new CredentialsRepository(app).getCredentials().get().getAuthToken()));
        assertFalse(api.login(new LoginRequest("ada@example.com", "pw", 2L, null, null)).execute().isSuccessful());
        assertEquals(me.getId(), api.login(new LoginRequest("ada@example.com", "pw2", 2L, null, null)).execute().body().getWhoAmI().getId());
    }
}
