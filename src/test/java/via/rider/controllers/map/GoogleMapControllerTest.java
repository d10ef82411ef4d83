/*
 * Runs GoogleMapController and MapHelper on one GoogleMap inside a bare FragmentActivity. The
 * camera starts on the pickup; the test then switches to drop-off mode and moves the camera away,
 * checking that the origin marker stays put. It sets a destination to show the route, and finally
 * resets route and markers to confirm that the center pin returns.
 */
package via.rider.controllers.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import via.rider.model.AddressType;

/** The booking map: the pin sets the pickup, which stays as the origin marker while the drop-off is chosen; a reset starts over. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapControllerTest {

    @Test
    public void pickupStaysAsOriginWhileDropoffIsChosen() {
        // MapHelper needs a running activity, so setup() carries it through resume.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleMap map = new GoogleMap();
        MapHelper helper = new MapHelper(activity, map);
        GoogleMapController controller = new GoogleMapController(map, helper);
        LatLng pickup = new LatLng(51.5, -0.12);
        // The camera is placed before prepareMap so the pickup sits at the camera target.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pickup, 17));
        controller.prepareMap();
        assertTrue(controller.isPickupVisible());

        controller.setActiveAddressType(AddressType.DROPOFF);
        controller.refreshAddressMarker();
        // With drop-off active, setting the pickup fixes it as the origin marker.
        controller.onPickupSet();
        // Moving the camera elsewhere must leave the origin marker at the pickup.
        helper.moveCamera(new LatLng(51.52, -0.1), "", false, 0, null);
        assertEquals(pickup, helper.getOriginMarker().getPosition());
        assertTrue(controller.isPickupVisible());

        // The destination is the camera target just set, (51.52, -0.1).
        helper.setDestinationMarker(helper.getCameraTarget());
        controller.updateRouteViews();
        assertTrue(controller.isRouteShown());

        // Route first, then markers; after both, the origin marker is gone and the center pin is
        // visible again.
        controller.resetRoute();
        controller.resetMarkers();
        assertFalse(controller.isRouteShown());
        assertNull(helper.getOriginMarker());
        assertTrue(helper.getCenterPin().isVisible());
    }
}
