/*
 * Opens the map through MapStart, opens the account screen from the menu, clicks log out, and
 * hands the profile result back to the map by hand between pause and resume. It then checks that
 * HomeActivity starts exactly once and that the credentials are gone. It also checks that an
 * account request built from MapStart.ada no longer succeeds and that the home intent leads to the
 * welcome pager's login button.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.BackendStandIn;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.model.MenuItemType;
import via.rider.repository.CredentialsRepository;
import viavan.rider.R;

/** Log out (job 16): from the map's account screen the rider logs out and lands on the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        MapStart.close(backend);
    }

    @Test
    public void logoutFromTheAccountScreenReturnsToWelcome() throws Exception {
        ActivityController<MapActivity> map = MapStart.open(backend);
        for (int i = 0; i < 20; i++) { // the address searches of the start end while the rider is logged in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        map.get().onMenuItemClick(MenuItemType.EDIT_PROFILE, null);
        Intent account = shadowOf(map.get()).getNextStartedActivityForResult().intent;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, account).setup().get();
        // The map is paused before the click and resumed after the result, in the order Android
        // uses when a screen started for a result returns.
        map.pause();
        profile.findViewById(R.id.btnLogout).performClick();
        // Robolectric does not return results between separately built activities, so the
        // profile's result code is passed to the map directly.
        shadowOf(map.get()).receiveResult(account, shadowOf(profile).getResultCode(), null);
        map.resume();

        Intent home = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Drains every remaining started intent, and any further home intent means the logout
        // started home twice.
        for (Intent earlier; (earlier = shadowOf(map.get()).getNextStartedActivity()) != null; ) {
            assertFalse(earlier.getComponent().getClassName().equals(HomeActivity.class.getName())); // home starts once
        }
        assertFalse(new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().isPresent());
        ((AddressSearchActivity) map.get()).handler.removeCallbacksAndMessages(null); // the home intent clears the task: the map ends
        MapStart.end(map); // with its pending address search
        CityScopedRequest old = new CityScopedRequest(MapStart.ada, 2L, null);
        // await polls until the account request for Ada stops succeeding, and the assertFalse
        // after it checks that state directly.
        await(() -> !execute(old));
        assertFalse(execute(old));
        HomeActivity welcome = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Polls at most 100 rounds, and a missing or hidden button after that fails the assertion
        // below.
        for (int i = 0; i < 100 && (welcome.findViewById(R.id.btnLogin) == null || !welcome.findViewById(R.id.btnLogin).isShown()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the splash, then the welcome pager
            Thread.sleep(20);
        }
        assertTrue(welcome.findViewById(R.id.btnLogin).isShown());
    }

    private static boolean execute(CityScopedRequest request) {
        try {
            // Reports whether the account request succeeds, and any exception during the call
            // becomes an AssertionError rather than a false result.
            return ApiProvider.getInstance().getViaAPI().getAccount(request).execute().isSuccessful();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
