/*
 * Runs KioskTimeoutManager with kiosk mode forced on. The A/B inactivity and countdown variables
 * are set to 1 and 3, credentials are saved, an activity is resumed and one user activity is
 * reported. The test waits for the inactivity dialog, advances the main looper three seconds, and
 * then checks that the dialog is gone, the credentials are cleared and HomeActivity was started.
 * The After method turns the static kiosk flag off so later tests in the JVM do not inherit it.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import via.rider.activities.HomeActivity;
import via.rider.config.FeatureFlags;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CredentialsRepository;

/** Kiosk idle logout (job 17): idle time, then the countdown, then logout to the start screen. */
@RunWith(RobolectricTestRunner.class)
public class KioskTimeoutManagerTest {

    @After
    public void kioskOff() throws Exception {
        setKiosk(false);
    }

    /**
     * Sets the static enabled field of FeatureFlags.KioskMode by reflection.
     */
    private static void setKiosk(boolean on) throws Exception {
        java.lang.reflect.Field f = FeatureFlags.KioskMode.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.setBoolean(null, on);
    }

    @Test
    public void idleRiderIsLoggedOutAfterTheCountdown() throws Exception {
        setKiosk(true);
        Context app = RuntimeEnvironment.getApplication();
        ABTestingRepository ab = new ABTestingRepository(app);
        ab.setABIntegerVariable("KioskInactivityTimeoutDuration", 1);
        // The test later advances the looper by three seconds to finish a countdown of 3.
        ab.setABIntegerVariable("KioskCountdownDurationAfterInactivity", 3);
        CredentialsRepository credentials = new CredentialsRepository(app);
        credentials.saveCredentials(1001L, "token");
        java.lang.reflect.Field manager = KioskTimeoutManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null); // a new process: no manager left from an earlier test's application
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The AppCompat theme is set before the content view, because AppCompat views and dialogs
        // need an AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        activity.setContentView(new android.widget.FrameLayout(activity));
        KioskTimeoutManager kiosk = KioskTimeoutManager.getInstance();

        kiosk.onActivityResumed(activity);
        kiosk.reportUserActivity();
        // Each round sleeps on the real clock and then drains the main looper; after 250 rounds,
        // about five seconds, the loop stops and the assertion below fails.
        for (int i = 0; i < 250 && !kiosk.isInactivityDialogShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(kiosk.isInactivityDialogShowing());
        // The credentials are still present while the dialog shows, so logout waits for the
        // countdown.
        assertTrue(credentials.getCredentials().isPresent());

        // idleFor moves the looper clock forward three seconds and runs the tasks that fall due,
        // which ends the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(kiosk.isInactivityDialogShowing());
        assertFalse(credentials.getCredentials().isPresent());
        // The start of the next activity is recorded on the activity's shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
