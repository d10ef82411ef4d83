/*
 * Checks that a last name edited on EditAccountInfoActivity in NAME mode is saved with the
 * BackendStandIn and shows again when the screen is rebuilt. Setup points the app's server URL at
 * the backend, saves a London city, creates Ada, stores her credentials and puts her account into
 * the settings manager, all before open() builds the screen. The save is awaited by idling the
 * main looper until the activity finishes.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Personal info (job 13): a changed name is saved with the backend and shown when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class EditAccountInfoActivityTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a fresh activity through setup() with EXTRA_EDIT_MODE set to NAME. It is used both
     * for the edit and for the reopened screen.
     */
    private static EditAccountInfoActivity open() {
        return Robolectric.buildActivity(EditAccountInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditAccountInfoActivity.class).putExtra(EditAccountInfoActivity.EXTRA_EDIT_MODE, EditAccountInfoActivity.EditMode.NAME))
                .setup().get();
    }

    @Test
    public void changedNameIsKeptAndShownOnReopening() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the server URL synchronously, so it is stored before the API is fetched
        // below.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        Credentials me = TestRiders.createAda(api, "+4420");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        // Ada's account, as the backend returns it, becomes the app's current account before the
        // screen opens.
        ViaRiderApplication.getInstance().getSettingsManager().setAccount(api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body());

        EditAccountInfoActivity activity = open();
        // The email field must stay disabled in NAME mode.
        assertTrue(!activity.findViewById(R.id.etEmail).isEnabled());
        ((EditText) activity.findViewById(R.id.etLastName)).setText("Byron");
        // The changed last name must enable the action button before it is tapped.
        assertTrue(activity.findViewById(R.id.btnAction).isEnabled());
        activity.findViewById(R.id.btnAction).performClick();
        // Up to 200 rounds of looper idling and 20 ms sleeps (about 4 s), until the activity
        // closes itself after the save.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(activity.isFinishing());
        // A newly built second activity must show "Byron", so the name comes from saved data
        // rather than the first screen's field.
        assertEquals("Byron", ((EditText) open().findViewById(R.id.etLastName)).getText().toString());
    }
}
