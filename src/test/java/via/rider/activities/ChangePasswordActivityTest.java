/*
 * Drives the change-password flow end to end under Robolectric. MapStart opens the map screen
 * signed in against a BackendStandIn; the edit-profile menu item leads to ProfileActivity, and its
 * change-password link starts ChangePasswordActivity. After the confirmation dialog is accepted,
 * the test checks both the locally stored auth token and the backend's login results. A second
 * test marks every network type disconnected so Next raises the no-connection dialog, then checks
 * that the button can be tapped again. MapStart closes the backend after each test.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.BackendStandIn;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.body.LoginRequest;
import via.rider.model.MenuItemType;
import via.rider.repository.CredentialsRepository;
import viavan.rider.R;

/** Change password (job 15) from the profile screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        // Runs after both tests, including the offline one that never opens the map.
        MapStart.close(backend);
    }

    @Test
    public void newPasswordFromTheProfileScreenReplacesTheOldOne() throws Exception {
        ActivityController<MapActivity> map = MapStart.open(backend);
        Credentials me = MapStart.ada;
        // The view argument is null because the menu click is made directly. The profile screen's
        // Intent is read from the map's shadow as the next started activity, and built with
        // setup() so its views exist.
        map.get().onMenuItemClick(MenuItemType.EDIT_PROFILE, null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(map.get()).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.tvChangePassword).performClick();
        Intent change = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((EditText) activity.findViewById(R.id.etCurrentPassword)).setText("pw");
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText("pw2");
        // Checks that the screen enabled Next once both password fields hold text.
        assertTrue(activity.findViewById(R.id.tvNext).isEnabled());

        activity.findViewById(R.id.tvNext).performClick();
        // Polls up to 150 rounds, 20 ms apart (about 3 s), running the main looper each round so
        // the backend's reply is delivered and the confirmation AlertDialog shows. If it never
        // appears, the next line fails.
        for (int i = 0; i < 150 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles again so the positive button's handler runs and the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The stored token must differ from the one Ada signed in with, so the password change
        // must have produced a new token that CredentialsRepository saved.
        assertFalse(me.getAuthToken().equals(new CredentialsRepository(activity).getCredentials().get().getAuthToken()));
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        // The old password must now be refused, and the new one must log in as the same rider id.
        assertFalse(api.login(new LoginRequest("ada@example.com", "pw", 2L, null, null)).execute().isSuccessful());
        assertEquals(me.getId(), api.login(new LoginRequest("ada@example.com", "pw2", 2L, null, null)).execute().body().getWhoAmI().getId());
    }

    @Test
    public void nextCanBeTappedAgainAfterTheNoConnectionDialog() {
        // Marks both Wi-Fi and mobile as disconnected in the shadow ConnectivityManager, so the
        // activity sees no network at all when Next is tapped.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etCurrentPassword)).setText("pw");
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText("pw2");

        // No looper idling or polling follows the click, so the no-connection dialog is expected
        // to show directly from it.
        activity.findViewById(R.id.tvNext).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Checks isClickable after the dialog's positive button, so a retry tap on Next is still
        // possible.
        assertTrue(activity.findViewById(R.id.tvNext).isClickable());
    }
}
