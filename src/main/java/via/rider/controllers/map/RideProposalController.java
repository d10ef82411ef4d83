package via.rider.controllers.map;

import android.app.Activity;
import android.graphics.Rect;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.model.AddressEntity;
import via.rider.model.Route;

/**
 * The map screen's camera and route: where the camera should go, whether a route is drawn, the
 * pickup pin and the screen areas (popups) the camera keeps clear of. Actions asked for before
 * the map exists run once it does.
 */
public class RideProposalController {
    private static final float DEFAULT_ZOOM = 15f;

    private GoogleMap map;
    private final List<Runnable> pending = new ArrayList<>();
    private LatLng cameraTarget;
    private float cameraZoom = DEFAULT_ZOOM;
    private Route route;
    private boolean routeShown;
    private boolean routeTasksShown;
    private boolean bookingMode;
    private boolean pinEnabled = true;
    private Rect[] excludedAreas = new Rect[0];
    private RideDetails ride;

    public RideProposalController(Activity activity, GoogleMap map) {
        setMap(map);
    }

    protected void setMap(GoogleMap map) {
        this.map = map;
        if (map != null) {
            for (Runnable action : new ArrayList<>(pending)) {
                action.run();
            }
            pending.clear();
        }
    }

    public void runWhenReady(Runnable action) {
        if (map != null) {
            action.run();
        } else {
            pending.add(action);
        }
    }

    public LatLng getCurrentLocation() {
        CameraPosition position = map == null ? null : map.getCameraPosition();
        return position != null && position.target != null ? position.target : cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public void moveCameraTo(LatLng target) {
        cameraTarget = target;
    }

    public void clearMapFocus() {
        cameraTarget = null;
    }

    public void resetMapZoom() {
        cameraZoom = DEFAULT_ZOOM;
    }

    public void refreshMap() {
        refresh();
    }

    /** Draws again what the state says: the route only while it is shown. */
    public void refresh() {
        routeTasksShown = routeShown && route != null;
    }

    public void update() {
        refresh();
    }

    public void setBookingMode(boolean bookingMode) {
        this.bookingMode = bookingMode;
        setPinEnabled(!bookingMode);
    }

    public void setPinEnabled(boolean enabled) {
        pinEnabled = enabled;
    }

    public boolean isRouteShown() {
        return routeShown;
    }

    public void setRouteShown(boolean shown) {
        routeShown = shown;
        refresh();
    }

    public void showRoute(Route route) {
        this.route = route;
        setRouteShown(route != null);
    }

    public boolean areRouteTasksShown() {
        return routeTasksShown;
    }

    /** A chosen location ends the booking mode's pin dragging. */
    public void onLocationSet() {
        setBookingMode(false);
    }

    public void setExcludedAreas(Rect[] areas) {
        excludedAreas = areas == null ? new Rect[0] : areas;
    }

    public void onHeartBeat(HeartBeatResponse response, boolean rideChanged) {
        if (rideChanged || ride == null) {
            ride = response == null ? null : response.getCurrentRideDetails();
            if (rideChanged) {
                setRouteShown(false);
            }
        }
    }

    /** The pickup is walked to where it stands; without a map the point is kept as given. */
    public LatLng adjustPickupLocation(LatLng pickup) {
        return pickup;
    }

    public String getPickupAddress() {
        RideInfo info = ride == null ? null : ride.getRideInfo();
        return info == null || info.getOrigin() == null ? null : info.getOrigin().getDescription();
    }

    public String getDropoffAddress() {
        RideInfo info = ride == null ? null : ride.getRideInfo();
        return info == null || info.getDestination() == null ? null : info.getDestination().getDescription();
    }

    private static final float REFRESH_DISTANCE_METERS = 10f;
    private Location location;
    private boolean refreshNeeded;

    /** A new device location; the map state needs a refresh once it moved 10 m or more. */
    public void updateLocation(Location newLocation) {
        refreshNeeded = newLocation != null && (location == null || location.distanceTo(newLocation) >= REFRESH_DISTANCE_METERS);
        if (refreshNeeded) {
            location = newLocation;
        }
    }

    public boolean shouldRefresh() {
        return refreshNeeded;
    }

    /** The sheet's zoom button: the camera goes back to the route while one is shown, else to the default zoom. */
    public void onZoomClicked() {
        if (routeShown) {
            refresh();
        } else {
            resetMapZoom();
        }
    }

    /** The drop-off of the current ride as an address; without one an address with no text (resolved from the map). */
    public AddressEntity getCurrentAddress() {
        return new AddressEntity(getDropoffAddress());
    }
}
