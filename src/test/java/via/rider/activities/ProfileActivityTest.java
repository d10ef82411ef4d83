/*
 * Opens the profile screen signed in as a rider created on a local backend and checks three edits:
 * the wheelchair switch saved to the backend, a gallery photo passed through cropping and kept on
 * the device, and an email changed on the edit screen then shown again after resume. openLoaded
 * does the shared setup and fills api and me, which wavRequired reads, so it must run first in a
 * test. The email test repeats that setup with locals of its own.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;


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
import via.rider.repository.UserPhotoRepository;
import via.rider.util.PermissionHelper;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 13: from the account screen the rider edits the e-mail, saves it, and the account screen shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class ProfileActivityTest {

    /**
     * A new instance per test gives each test its own backend, stopped after the test.
     */
    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Set by openLoaded and read by wavRequired; both are null until openLoaded has run.
     */
    private ViaApi api;
    private Credentials me;

    private ProfileActivity openLoaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        api = ApiProvider.getInstance().getViaAPI();
        me = TestRiders.createAda(api, "+442071234567");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The progress layout is hidden once the account has loaded, so the switch and fields hold
        // the server's values.
        await(() -> profile.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        return profile;
    }

    @Test
    public void wheelchairPreferenceTurnedOnIsKept() throws Exception {
        ProfileActivity profile = openLoaded();
        CompoundButton wav = profile.findViewById(R.id.swWav);
        // A new rider starts with the wheelchair preference off.
        assertFalse(wav.isChecked());

        wav.performClick();
        // The switch must also be clickable again, so the screen's own save has finished, not only
        // the backend's write.
        await(() -> wavRequired() && wav.isClickable());

        assertTrue(wavRequired());
        assertTrue(wav.isChecked());
        // The latest dialog is the confirmation shown after the save.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your rides will come in wheelchair-accessible vans.", message.getText().toString());
    }

    private boolean wavRequired() {
        try {
            // Reads the preference back from the backend, scoped to city 2 as saved, rather than
            // from the screen.
            return api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body().getRiderAccount().getRiderProfile().isWavRequired();
        } catch (Exception e) {
            // Rethrown as an AssertionError because the BooleanSupplier passed to await cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void galleryPhotoIsCroppedAndKeptForTheRider() throws Exception {
        // Storage and camera permissions are granted up front, so choosing a photo source asks for
        // none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.concatPermissions(
                PermissionHelper.STORAGE_PERMISSIONS, PermissionHelper.CAMERA_PERMISSIONS));
        ProfileActivity profile = openLoaded();
        profile.findViewById(R.id.ivAvatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(profile.getCacheDir(), "picked.jpg");
        // The file only has to exist for the picked URI; three bytes are enough.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});

        // Delivering the pick makes the screen start the crop screen with an output URI.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result hands back the same output URI the screen asked for.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        // The URI string is decoded before comparing, so percent-escapes in it do not differ from
        // the stored plain path.
        assertEquals(Uri.decode(cropped.toString()), new UserPhotoRepository(profile).getUserPhotoById(me.getId()).getPath());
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
        // The email shows only after the account loads from the backend.
        await(() -> "ada@example.com".contentEquals(email.getText()));
        assertEquals("ada@example.com", email.getText().toString());
        email.performClick();
        // Clicking the email starts the edit screen, which is built here from that intent.
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        EditAccountInfoActivity editor = Robolectric.buildActivity(EditAccountInfoActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.etEmail)).setText("ada.l@example.com");
        editor.findViewById(R.id.btnAction).performClick();
        // The editor finishes once its save has gone through.
        await(editor::isFinishing);
        // Pausing and resuming the profile makes it load the account again, which is what brings
        // the new email onto the screen.
        controller.pause().resume();
        await(() -> "ada.l@example.com".contentEquals(email.getText()));
        assertEquals("ada.l@example.com", email.getText().toString());
    }
}
