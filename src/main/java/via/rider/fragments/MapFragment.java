package via.rider.fragments;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.components.MapGestureContainer;
import via.rider.activities.viewmodels.route.WalkingRouteData;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideStateController;
import via.rider.controllers.map.MapHelper;
import via.rider.eventbus.event.MarkerUpdateEvent;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStop;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.listeners.MapInteractionListener;
import via.rider.model.AddressType;
import via.rider.util.BackgroundExecutor;

/**
 * MapFragment Used to display GoogleMap in the Application
 */
public class MapFragment extends SupportMapFragment {

    /**
     * Null until onCreateView runs. Until then the public setters below do nothing.
     */
    MapGestureContainer mapContainer;


    // region Initialization ----------

    /**
     * Get a new instance of this fragment.
     *
     * @return MapFragment
     */
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    // endregion ----------

    // region Public Methods ----------

    /**
     * Disables touch related events from the map if any component overlays map.
     *
     * @param isDisabled not used; gestures are always disabled
     */
    public void disableGestures(boolean isDisabled) {
        if (mapContainer != null) {
            mapContainer.setGesturesEnabled(false);
        }
    }

    // endregion ----------

    // region Fragment Life Cycle Methods ----------

    /**
     * OnCreateView Creates the map view and sets it to the fragment.
     *
     * @param inflater           LayoutInflater inflater
     * @param container          ViewGroup container - The parent of this fragment
     * @param savedInstanceState Bundle savedInstanceState
     * @return root map view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        getMapAsync(googleMap -> {
            map = googleMap;
            mapHelper = new MapHelper(requireActivity(), googleMap);
        });

        // Hide the map view and its descendants from accessibility
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // This is called before mapContainer is assigned. Calls made from onMapPrepared to
        // disableGestures, setEnabled or setInteractionListener are therefore ignored.
        if (getActivity() != null && getActivity() instanceof MapPreparationListener) {
            ((MapPreparationListener) getActivity()).onMapPrepared();
        }
        // Wrap the map in a container and disable its gestures
        mapContainer = new MapGestureContainer(getActivity());
        mapContainer.addView(view);
        mapContainer.setGesturesEnabled(false);
        // The caller receives the wrapping container, not the SupportMapFragment view, so touch
        // handling goes through MapGestureContainer.
        return mapContainer;
    }


    /**
     * Forwards to the container. This does not change whether gestures are enabled.
     */
    public void setEnabled(boolean enabled) {

        if (mapContainer != null) {
            mapContainer.setEnabled(enabled);
        }
    }

    public void setInteractionListener(MapInteractionListener callback) {

        if (mapContainer != null) {
            mapContainer.setMapInteractionListener(callback);
        }
    }

    /**
     * Implemented by the hosting activity to learn when the map view has been created.
     */
    public interface MapPreparationListener {
        void onMapPrepared();
    }


    // region Map content ----------

    /** Hears the camera moves this fragment makes. */
    public interface Listener {
        void onCameraChanged(CameraPosition cameraPosition);
    }

    /** Draws walking routes, only where the service zone shows walking on the map. */
    public class WalkingRouteDrawer {
        public boolean isEnabledFor(@Nullable LatLng position) {
            ServicePolygon zone = mapHelper == null || position == null ? null : mapHelper.findZoneAt(position, true);
            return zone != null && zone.showWalkingMap();
        }
    }

    /** The map's markers, zones and camera; null until the map is ready. */
    public MapHelper mapHelper;
    private GoogleMap map;
    private Listener listener;
    private Polyline route;
    private Polyline pickupWalkingRoute;
    private Polyline dropoffWalkingRoute;
    private Drawable pickupIcon;
    private Drawable originIcon;
    private Drawable dropoffIcon;
    private AddressType pinAddressType = AddressType.PICKUP;
    private final WalkingRouteDrawer walkingRouteDrawer = new WalkingRouteDrawer();

    public boolean isReady() {
        return map != null && mapHelper != null;
    }

    public void setMapListener(Listener listener) {
        this.listener = listener;
    }

    private void moveCamera(LatLng target, float zoom) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        if (listener != null) {
            listener.onCameraChanged(map.getCameraPosition());
        }
    }

    public LatLng getCameraTarget() {
        return mapHelper.getCameraTarget();
    }

    public float getZoom() {
        return mapHelper.getZoomLevel();
    }

    public Marker getPickupMarker() {
        return mapHelper == null ? null : mapHelper.getPickupMarker();
    }

    public Marker getDropoffMarker() {
        return mapHelper == null ? null : mapHelper.getDropoffMarker();
    }

    public Marker getPinMarker() {
        return mapHelper == null ? null : mapHelper.getCenterPin();
    }

    public List<ServicePolygon> getZones() {
        return mapHelper == null ? new ArrayList<>() : mapHelper.polygons.getZones();
    }

    /** The zones riders pick from a list (manual whitelist selection). */
    public List<ServicePolygon> getWhitelistPolygons() {
        List<ServicePolygon> whitelist = new ArrayList<>();
        for (ServicePolygon zone : getZones()) {
            if (zone.isManualWhitelistSelection()) {
                whitelist.add(zone);
            }
        }
        return whitelist;
    }

    /** The manual-selection (whitelist) zone holding the position, or null. */
    @Nullable
    public ServicePolygon findPlaceLocation(LatLng position) {
        for (ServicePolygon zone : getWhitelistPolygons()) {
            if (com.google.maps.android.PolyUtil.containsLocation(position, zone.getGoogleTypLatLngList(), true)) {
                return zone;
            }
        }
        return null;
    }

    public void onServiceAreaUpdated(ServiceAreaResponse response) {
        if (mapHelper != null) {
            mapHelper.polygons.set(response.getPolygonList());
        }
    }

    public void setMapClickable(boolean clickable) {
        setEnabled(clickable);
    }

    public void setClickable(boolean clickable) {
        setEnabled(clickable);
    }

    public void setPaddings(int top, int bottom) {
        if (mapHelper != null) {
            mapHelper.setPaddings(top, bottom);
        }
    }

    /** Room above the markers for the info window (as the map's top padding). */
    public void setInfoWindowOffset(int offset) {
        if (mapHelper != null) {
            mapHelper.setPaddings(offset, mapHelper.getMapPadding());
        }
    }

    /** Shows the pickup's open info window again with its current content. */
    public void refreshInfoWindow() {
        Marker pickup = getPickupMarker();
        if (pickup != null && pickup.isInfoWindowShown()) {
            pickup.showInfoWindow();
        }
    }

    public void setPickupMarkerIcon(Drawable icon) {
        pickupIcon = icon;
        MapHelper.setIcon(getPickupMarker(), icon);
        if (pinAddressType == AddressType.PICKUP) {
            MapHelper.setIcon(getPinMarker(), icon);
        }
    }

    public void setOriginMarkerIcon(Drawable icon) {
        originIcon = icon;
        MapHelper.setIcon(mapHelper == null ? null : mapHelper.getOriginMarker(), icon);
    }

    public void setDropoffMarkerIcon(Drawable icon) {
        dropoffIcon = icon;
        MapHelper.setIcon(getDropoffMarker(), icon);
        MapHelper.setIcon(mapHelper == null ? null : mapHelper.getDestinationMarker(), icon);
    }

    /** The pin sets this address next and takes its icon. */
    public void setPinAddressType(AddressType type) {
        pinAddressType = type;
        MapHelper.setIcon(getPinMarker(), type == AddressType.DROPOFF ? dropoffIcon : pickupIcon);
    }

    public void showPin() {
        if (isReady()) {
            mapHelper.getCenterPin().setVisible(true);
        }
    }

    public void hideCenterPin() {
        if (isReady()) {
            mapHelper.getCenterPin().setVisible(false);
        }
    }

    /** The overlay markers stand in for the map's own: each map marker hides while its overlay shows. */
    public void updateMarkers(MarkerUpdateEvent event) {
        if (!isReady()) {
            return;
        }
        if (mapHelper.getOriginMarker() != null) {
            mapHelper.getOriginMarker().setVisible(!event.isPickupMarkerShown());
        }
        if (mapHelper.getDestinationMarker() != null) {
            mapHelper.getDestinationMarker().setVisible(!event.isDropoffMarkerShown());
        }
    }

    public void setDestination(LatLng destination) {
        mapHelper.setDestinationMarker(destination);
        MapHelper.setIcon(mapHelper.getDestinationMarker(), dropoffIcon);
    }

    public void setDropoffPosition(LatLng position) {
        mapHelper.setDropoffPosition(position);
        MapHelper.setIcon(mapHelper.getDropoffMarker(), dropoffIcon);
    }

    /** Draws the line from origin to destination and fits the camera to both, inset by offset px. */
    public void zoomToRoute(LatLng origin, LatLng destination, int offset, GoogleMap.CancelableCallback callback) {
        removeRoute();
        route = map.addPolyline(new PolylineOptions().addAll(Arrays.asList(origin, destination)));
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(Math.min(origin.latitude, destination.latitude), Math.min(origin.longitude, destination.longitude)),
                new LatLng(Math.max(origin.latitude, destination.latitude), Math.max(origin.longitude, destination.longitude)));
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, offset), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onCameraChanged(map.getCameraPosition());
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /** Centres the pickup (the controller's when none is given) at street zoom between the paddings. */
    public void zoomToPickup(@Nullable LatLng origin, int topPadding, int bottomOffset, PrebookedController rideController) {
        LatLng pickup = origin != null ? origin : rideController.getPickupLatLng();
        if (!isReady() || pickup == null) {
            return;
        }
        setPaddings(topPadding, bottomOffset);
        moveCamera(pickup, 17f);
    }

    /** Fits the ride's pickup and drop-off between the paddings, above the expense-code view while it shows. */
    public void zoomToOriginAndDestination(boolean animate, int topPadding, int bottomOffset,
                                           PrebookedController rideController, RideStateController expenseCodeController) {
        LatLng pickup = rideController.getPickupLatLng();
        LatLng dropoff = rideController.getDropoffLatLng();
        if (!isReady() || pickup == null || dropoff == null) {
            return;
        }
        int expenseHeight = expenseCodeController != null && expenseCodeController.isVisible() ? expenseCodeController.getView().getHeight() : 0;
        setPaddings(topPadding, bottomOffset + expenseHeight);
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(Math.min(pickup.latitude, dropoff.latitude), Math.min(pickup.longitude, dropoff.longitude)),
                new LatLng(Math.max(pickup.latitude, dropoff.latitude), Math.max(pickup.longitude, dropoff.longitude)));
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0), null);
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        }
        if (listener != null) {
            listener.onCameraChanged(map.getCameraPosition());
        }
    }

    public void removeRoute() {
        route = removeLine(route);
    }

    public void clearRoutes() {
        removeRoute();
        pickupWalkingRoute = removeLine(pickupWalkingRoute);
        dropoffWalkingRoute = removeLine(dropoffWalkingRoute);
    }

    private Polyline removeLine(@Nullable Polyline line) {
        if (line != null) {
            line.remove();
        }
        return null;
    }

    public void clearMarkers() {
        if (isReady()) {
            mapHelper.clearBookingMarkers();
            mapHelper.clearRideMarkers();
        }
    }

    public WalkingRouteDrawer getWalkingRouteDrawer() {
        return walkingRouteDrawer;
    }

    public void showPickupWalkingRoute(@Nullable List<LatLng> route) {
        pickupWalkingRoute = removeLine(pickupWalkingRoute);
        if (map != null && route != null && !route.isEmpty()) {
            pickupWalkingRoute = map.addPolyline(new PolylineOptions().addAll(route));
        }
    }

    /** Draws the walk from the drop-off; the walk to the pickup goes once the route data holds none. */
    public void showDropoffWalkingRoute(@Nullable List<LatLng> route, WalkingRouteData routeData) {
        dropoffWalkingRoute = removeLine(dropoffWalkingRoute);
        if (map != null && route != null && !route.isEmpty()) {
            dropoffWalkingRoute = map.addPolyline(new PolylineOptions().addAll(route));
        }
        List<LatLng> pickupRoute = routeData.getPickupRoute().getValue();
        if (pickupRoute == null || pickupRoute.isEmpty()) {
            pickupWalkingRoute = removeLine(pickupWalkingRoute);
        }
    }

    /** The rider is aboard: the pickup marker and the walk to it go. */
    public void onRideBoarded() {
        pickupWalkingRoute = removeLine(pickupWalkingRoute);
        if (getPickupMarker() != null) {
            getPickupMarker().setVisible(false);
        }
    }

    /** Places the ride's pickup and drop-off markers where the heartbeat's ride has them; no ride clears them. */
    public void onHeartBeat(HeartBeatResponse response, boolean rideChanged) {
        if (!isReady()) {
            return;
        }
        RideDetails details = response.getCurrentRideDetails();
        if (details == null || details.getRideInfo() == null) {
            mapHelper.clearRideMarkers();
            return;
        }
        LatLng pickup = toLatLng(details.getRideInfo().getPickup());
        LatLng dropoff = toLatLng(details.getRideInfo().getDropoff());
        if (pickup != null) {
            mapHelper.setPickupPosition(pickup);
            if (rideChanged) {
                MapHelper.setIcon(mapHelper.getPickupMarker(), pickupIcon);
            }
        }
        if (dropoff != null) {
            setDropoffPosition(dropoff);
        }
    }

    @Nullable
    private static LatLng toLatLng(@Nullable RideStop stop) {
        CoordinatePair point = stop == null || stop.getLocation() == null ? null : stop.getLocation().getLatlng();
        return point == null ? null : new LatLng(point.getLat(), point.getLng());
    }

    /** Centres the map on the device's location at street zoom; without a location nothing moves. */
    public void moveToCurrentLocation() {
        if (!isReady()) {
            return;
        }
        Location location = map.getMyLocation() != null ? map.getMyLocation() : BackgroundExecutor.getInstance().getLastLocation();
        if (location != null) {
            moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), 17f);
        }
    }

    /** The screen is going: the map's lines and markers go and nothing is told any more. */
    public void release() {
        clearRoutes();
        clearMarkers();
        listener = null;
    }

    // endregion ----------

    // endregion ----------

}
