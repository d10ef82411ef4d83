/*
 * Shows a CountdownDialog of type INACTIVITY starting at 3 seconds. The test advances the main
 * looper's clock to check one tick per second and that the count stops at zero, then confirms that
 * the confirm button closes the dialog and calls onConfirm once.
 */
package via.rider.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import viavan.rider.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountdownDialogTest {

    @Test
    public void countsDownOncePerSecondStopsAtZeroAndConfirmDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sets an AppCompat theme on the activity before the dialog is built from it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AtomicInteger confirmed = new AtomicInteger();
        CountdownDialog dialog = new CountdownDialog(activity, CountdownDialog.CountdownDialogType.INACTIVITY, 3,
                new CountdownDialog.CountdownListener() {
                    @Override
                    public void onConfirm() {
                        confirmed.incrementAndGet();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
        TextView seconds = dialog.findViewById(R.id.tvCountdownSeconds);
        assertEquals("3 seconds", seconds.getText().toString());
        // Advances the looper's clock by exactly one second, which is one tick: 3 becomes 2.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("2 seconds", seconds.getText().toString());
        // Five more seconds is more than the two that remain, so the count stops at 0 instead of
        // going below it.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, dialog.getSecondsLeft());
        dialog.findViewById(R.id.btnCountdownConfirm).performClick();
        assertFalse(dialog.isShowing());
        // One click gives exactly one confirm.
        assertEquals(1, confirmed.get());
    }
}
