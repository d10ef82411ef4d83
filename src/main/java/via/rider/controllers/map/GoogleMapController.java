package via.rider.controllers.map;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.RideViews;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.ResetPickupCameraChangeEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.model.AddressType;

/**
 * The booking map's modes: which address the centre pin sets (pickup, then drop-off), the origin
 * and destination markers and the route between them, the ride's markers, the map's paddings,
 * and the camera moves that the ride views and bottom buttons follow.
 */
public class GoogleMapController {

    static final int PIN_ZOOM = 17;
    static final int DROPOFF_ZOOM = 15;

    private final GoogleMap map;
    private final MapHelper mapHelper;
    private final List<ApiAvailableTask> waitingTasks = new ArrayList<>();
    private AddressType activeAddressType = AddressType.PICKUP;
    private boolean pickupSet;
    private boolean ready;
    private Integer cameraMoveReason;
    private Polyline route;
    private Drawable dropoffIcon;
    private RideSupplier rideSupplier;
    private RideViews rideViews;
    private BottomButtonsController bottomButtonsController;
    private int topPadding;

    public GoogleMapController(GoogleMap map, MapHelper mapHelper) {
        this.map = map;
        this.mapHelper = mapHelper;
        map.setOnCameraMoveStartedListener(this::onCameraMoveStarted);
    }

    private void onCameraMoveStarted(int reason) {
        cameraMoveReason = reason;
        if (rideViews != null) {
            rideViews.onCameraMoveStarted(reason);
        }
        List<ApiAvailableTask> tasks = new ArrayList<>(waitingTasks);
        waitingTasks.clear();
        for (ApiAvailableTask task : tasks) {
            task.onCameraMoveStarted(reason);
        }
    }

    /** Hands the task the reason of the camera move under way; before the first move, at the first. */
    public void executeWhenAvailable(ApiAvailableTask task) {
        if (cameraMoveReason != null) {
            task.onCameraMoveStarted(cameraMoveReason);
        } else {
            waitingTasks.add(task);
        }
    }

    private void onCameraMoveFinished() {
        if (rideViews != null) {
            rideViews.onCameraMoveFinished();
        }
        if (bottomButtonsController != null) {
            bottomButtonsController.updateState(true, mapHelper.getZoomLevel(), mapHelper.getBearing());
        }
    }

    public void setRideViews(RideViews rideViews) {
        this.rideViews = rideViews;
    }

    public void setBottomButtonsController(BottomButtonsController controller) {
        this.bottomButtonsController = controller;
    }

    /** Sets the map up for a new booking: no route, the centre pin shown, the ride views in the pickup/drop-off phase. */
    public void prepareMap() {
        resetRoute();
        mapHelper.getCenterPin().setVisible(true);
        if (rideViews != null) {
            rideViews.setBookingPhase(BookingPhase.PU_DO);
        }
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void setMapPadding(int top, int bottom) {
        topPadding = top;
        mapHelper.setPaddings(top, bottom);
    }

    public void setBottomPadding(int bottom) {
        mapHelper.setPaddings(topPadding, bottom);
    }

    public LatLng getCameraTarget() {
        return mapHelper.getCameraTarget();
    }

    public void setActiveAddressType(AddressType type) {
        activeAddressType = type;
    }

    /**
     * The pin sets the active address. With the drop-off active the pickup stays where the pin
     * stood, under the origin marker; with the pickup active there is no origin marker.
     */
    public void refreshAddressMarker() {
        if (activeAddressType == AddressType.DROPOFF) {
            if (mapHelper.getOriginMarker() == null) {
                mapHelper.setOriginPosition(getCameraTarget());
            }
        } else if (mapHelper.getOriginMarker() != null) {
            mapHelper.clearBookingMarkers();
        }
        refreshMarkers();
    }

    public void onPickupSet() {
        pickupSet = true;
        refreshMarkers();
    }

    /** The pickup shows: as the origin marker once set, else as the centre pin while the pickup is chosen. */
    public boolean isPickupVisible() {
        Marker origin = mapHelper.getOriginMarker();
        return origin != null ? origin.isVisible() : activeAddressType == AddressType.PICKUP && mapHelper.getCenterPin().isVisible();
    }

    /** Origin marker once the pickup is set; the centre pin with the drop-off icon while the drop-off is chosen. */
    public void refreshMarkers() {
        Marker origin = mapHelper.getOriginMarker();
        if (origin != null) {
            origin.setVisible(pickupSet || activeAddressType == AddressType.DROPOFF);
        }
        if (dropoffIcon != null && activeAddressType == AddressType.DROPOFF) {
            MapHelper.setIcon(mapHelper.getCenterPin(), dropoffIcon);
        }
    }

    /** Back to choosing the pickup: the booking markers go, the pin shows. */
    public void resetMarkers() {
        pickupSet = false;
        activeAddressType = AddressType.PICKUP;
        mapHelper.clearBookingMarkers();
    }

    public void setDropoffIcon(Drawable icon) {
        dropoffIcon = icon;
        refreshMarkers();
    }

    /** Zooms out from the pickup so a drop-off can be chosen (only with cameraAction); the listener hears the new camera. */
    public void moveToDropoff(boolean cameraAction, MapFragment.Listener listener) {
        if (cameraAction) {
            mapHelper.moveCamera(getCameraTarget(), "dropoff", true, DROPOFF_ZOOM, () -> {
                onCameraMoveFinished();
                onDropoffCameraSet(listener);
            });
        } else {
            onDropoffCameraSet(listener);
        }
    }

    private void onDropoffCameraSet(MapFragment.Listener listener) {
        listener.onCameraChanged(map.getCameraPosition());
        ViaRiderApplication.getInstance().getEventBus().post(new ResetPickupCameraChangeEvent(
                ResetPickupCameraChangeEvent.Type.SET_PICKUP_ANIMATION_FINISHED, getCameraTarget(), false));
    }

    /** Ends the autocomplete zoom: the camera goes back to the pin's zoom at its target. */
    public void exitAutocompleteZoom() {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(getCameraTarget(), PIN_ZOOM));
        onCameraMoveFinished();
    }

    public boolean isRouteShown() {
        return route != null && route.isVisible();
    }

    public void resetRoute() {
        if (route != null) {
            route.remove();
            route = null;
        }
    }

    /** Draws the route from the origin to the destination marker when both stand on the map. */
    public void updateRouteViews() {
        Marker origin = mapHelper.getOriginMarker();
        Marker destination = mapHelper.getDestinationMarker();
        resetRoute();
        if (origin != null && destination != null && destination.isVisible()) {
            route = map.addPolyline(new PolylineOptions().color(Color.BLACK)
                    .addAll(Arrays.asList(origin.getPosition(), destination.getPosition())));
        }
    }

    /** While a ride is tracked its pickup and drop-off markers show instead of the booking ones. */
    public void updateTrackingViews() {
        boolean tracking = false;
        for (Marker marker : new Marker[]{mapHelper.getPickupMarker(), mapHelper.getDropoffMarker()}) {
            if (marker != null) {
                marker.setVisible(true);
                tracking = true;
            }
        }
        if (tracking) {
            mapHelper.onRideInProgress();
        }
    }

    /** Shows the ETA again on the pickup's info window when it is open. */
    public void refreshEta() {
        Marker pickup = mapHelper.getPickupMarker() != null ? mapHelper.getPickupMarker() : mapHelper.getOriginMarker();
        if (pickup != null && pickup.isInfoWindowShown()) {
            pickup.showInfoWindow();
        }
    }

    public void showPickupMarker(LatLng position, RideSupplier supplier, boolean duringRide) {
        rideSupplier = supplier;
        mapHelper.setPickupPosition(position);
        if (duringRide) {
            mapHelper.onRideInProgress();
        }
    }

    public void showDropoffMarker(LatLng position) {
        mapHelper.setDropoffPosition(position);
    }

    /** Leaves the ride's tracking: its markers go and the booking pin is back. */
    public void resetRideMode() {
        rideSupplier = null;
        mapHelper.clearRideMarkers();
        mapHelper.getCenterPin().setVisible(true);
    }

    /** The ride shown at this pickup is served by shared taxis only. */
    public boolean isTaxiOnly(@Nullable LatLng origin) {
        Marker pickup = mapHelper.getPickupMarker();
        return rideSupplier == RideSupplier.SHARED_TAXI && pickup != null && pickup.getPosition().equals(origin);
    }
}
