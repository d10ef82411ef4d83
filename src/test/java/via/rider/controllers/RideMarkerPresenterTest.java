/*
 * Checks the passenger count of MarkersController on the pickup marker against a maximum of 3. The
 * maximum is written into the feature toggle preferences before the controller is built, and the
 * test then steps the count through selectPage.
 */
package via.rider.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import via.rider.components.map.MarkerView;
import via.rider.model.MarkerType;

/** The passenger count on the pickup marker steps within 1 and the city's maximum, with the buttons that still apply. */
@RunWith(RobolectricTestRunner.class)
public class RideMarkerPresenterTest {

    @Test
    public void countStaysWithinTheMaximum() {
        Context app = RuntimeEnvironment.getApplication();
        // Written before MarkersController is constructed, with commit so the value is stored at
        // once.
        app.getSharedPreferences("via.rider.repository.FEATURE_TOGGLE_PREFS", Context.MODE_PRIVATE).edit()
                .putInt("max_allowed_passengers_count", 3).commit();
        MarkersController presenter = new MarkersController(new MarkerView(app));
        presenter.setMarkerType(MarkerType.PICKUP);
        presenter.setPassengerCount(1);
        // At 1 no passenger can be removed.
        assertFalse(presenter.canRemovePassenger());

        // Selecting the page after the current count steps from 1 to 2.
        presenter.selectPage(presenter.getPassengersCount() + 1, false, false);
        assertEquals(2, presenter.getPassengerCount());
        // Page 5 is above the maximum, so the count stops at 3 and the add button is hidden.
        presenter.selectPage(5, false, false);
        assertEquals(3, presenter.getPassengerCount());
        assertFalse(presenter.canAddPassenger());
        assertEquals(View.GONE, presenter.getAddPassengerVisibility());
        assertEquals(View.VISIBLE, presenter.getRemovePassengerVisibility());

        // Page 0 is ignored and the count stays at 3 instead of dropping below 1.
        presenter.selectPage(0, false, false);
        assertEquals(3, presenter.getPassengerCount());
        assertTrue(presenter.isPickupMode());
    }
}
