package via.rider.controllers.map;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.MapEventsController;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.RideStateController;
import via.rider.eventbus.event.ResetPickupCameraChangeEvent;
import via.rider.frontend.entity.location.RideLocation;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStop;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.listeners.RouteListener;
import via.rider.managers.RideApi;
import via.rider.model.AddressType;
import via.rider.model.Route;
import via.rider.util.BackgroundExecutor;
import via.rider.util.Logger;

/**
 * What the map screen draws on the map: the centre pin, the pickup, drop-off and origin markers,
 * the driver's van with its ETA, the rider's location, the ride's and the proposal's routes and
 * walking paths, and the map's paddings and camera. The ride comes from the last heartbeat, the
 * proposal from the proposal controller. Nothing is drawn before the map is bound.
 */
public class MapPresenter {
    private static final Logger log = Logger.forClass(MapPresenter.class);

    /** Hears where a camera move started and ended. */
    public interface TransitionListener {
        void onTransition(LatLng start, LatLng end);
    }

    private final Context context;
    private GoogleMap map;
    private Marker centerMarker, pickupMarker, dropoffMarker, originMarker, driverMarker, etaMarker, locationMarker, selectedMarker;
    private final List<Marker> proposalMarkers = new ArrayList<>();
    private final List<Marker> wayPoints = new ArrayList<>();
    private Polyline route, proposalRoute;
    private final List<Polyline> walkingPaths = new ArrayList<>();
    private int topPadding, bottomPadding, infoOffset;
    private boolean gesturesEnabled = true, interactionEnabled = true, pickupRadiusShown;
    private AddressType addressType = AddressType.PICKUP;
    private PrebookedController rideController;
    private RideSupplier rideType;
    private ProposalController proposals;
    private MapEventsController mapEventsController;
    private BottomButtonsController bottomButtonsController;
    private RouteListener routeListener;
    private RideProposalController cameraListener;
    private ProposalMapController.ProposalEvents.Callback proposalCallback;
    private GoogleMap.CancelableCallback proposalCameraCallback;

    public MapPresenter(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
    }

    /** Binds the map; a proposal route drawn on the one before is asked for again. */
    public void setMap(GoogleMap map) {
        this.map = map;
        applyGestures();
        applyPadding();
        if (proposalRoute != null && proposalCallback != null) {
            proposalRoute = null;
            proposalCallback.refreshProposalRoute();
        }
    }

    public void setRideController(PrebookedController rideController, RideSupplier rideType) {
        this.rideController = rideController;
        this.rideType = rideType;
    }

    public void setMapEventsController(MapEventsController controller) {
        mapEventsController = controller;
    }

    public void setBottomButtonsController(BottomButtonsController controller) {
        bottomButtonsController = controller;
    }

    public void setRouteListener(RouteListener listener) {
        routeListener = listener;
    }

    public void setCameraListener(RideProposalController listener) {
        cameraListener = listener;
    }

    public void setProposalCallback(ProposalMapController.ProposalEvents.Callback callback, GoogleMap.CancelableCallback cameraCallback) {
        proposalCallback = callback;
        proposalCameraCallback = cameraCallback;
    }

    /** Back on screen: the ride's van and route follow the last heartbeat again. */
    public void resume() {
        if (driverMarker != null) {
            refreshVanMarkers();
        }
    }

    // Camera

    public LatLng getCameraTarget() {
        return map == null || map.getCameraPosition() == null ? null : map.getCameraPosition().target;
    }

    /** The position the map shows (its camera target). */
    public LatLng getMap() {
        return getCameraTarget();
    }

    public float getZoom() {
        return map == null ? 0f : map.getCameraPosition().zoom;
    }

    public void moveCameraTo(LatLng target) {
        if (map != null && target != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(target));
            if (cameraListener != null) {
                cameraListener.moveCameraTo(target);
            }
        }
    }

    /** Moves the camera to a suggested drop-off. */
    public void showDropoffSuggestion(LatLng latLng) {
        moveCameraTo(latLng);
    }

    /**
     * Animates the camera from where it stands to target; at the end the listener gets both ends
     * and the pickup-reset animation is announced as finished.
     */
    public void animateToLocation(LatLng target, TransitionListener listener) {
        LatLng start = getCameraTarget();
        if (map == null) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLng(target), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                listener.onTransition(start, target);
                ViaRiderApplication.getInstance().getEventBus().post(new ResetPickupCameraChangeEvent(
                        ResetPickupCameraChangeEvent.Type.RESET_PICKUP_ANIMATION_FINISHED, target, false));
            }

            @Override
            public void onCancel() {
                enableGestures();
            }
        });
    }

    /** To the rider's last known location, where the location marker then stands. */
    public void resetToCurrentLocation() {
        Location location = BackgroundExecutor.getInstance().getLastLocation();
        if (location == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        locationMarker = place(locationMarker, latLng, 3f);
        moveCameraTo(latLng);
    }

    /** Frames the drawn pickup and drop-off (or whatever of them is drawn). */
    public void resetCamera() {
        List<LatLng> points = positions(pickupMarker, dropoffMarker, originMarker);
        if (points.size() == 1) {
            moveCameraTo(points.get(0));
        } else if (points.size() > 1 && map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds(points), 0));
        }
    }

    /** Frames the ride: the van and the stops it drives to. */
    public void resetCameraBounds() {
        List<LatLng> points = positions(driverMarker, pickupMarker, dropoffMarker);
        if (points.size() > 1 && map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds(points), 0));
        } else {
            resetCamera();
        }
    }

    /** Drops everything drawn and the paddings: the map as it was bound. */
    public void resetMap() {
        clearMarkers();
        clearPolylines();
        resetMapPaddings();
        enableGestures();
        enableMapInteraction();
    }

    // Gestures

    public void enableGestures() {
        gesturesEnabled = true;
        applyGestures();
    }

    public void disableGestures() {
        gesturesEnabled = false;
        applyGestures();
    }

    public void enableMapInteraction() {
        interactionEnabled = true;
        applyGestures();
    }

    public void disableMapInteraction() {
        interactionEnabled = false;
        applyGestures();
    }

    /** The rider's location marker shows only while the location layer is on. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && locationMarker == null) {
            resetToCurrentLocation();
        }
        if (locationMarker != null) {
            locationMarker.setVisible(enabled);
        }
    }

    private void applyGestures() {
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(gesturesEnabled && interactionEnabled);
        }
    }

    // Paddings

    public int getTopPadding() {
        return topPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    /** The status bar's height, which the map lies under. */
    public int getTopInset() {
        return systemDimension("status_bar_height");
    }

    /** The navigation bar's height, which the map lies under. */
    public int getBottomInset() {
        return systemDimension("navigation_bar_height");
    }

    public void setPadding(int top, int bottom) {
        topPadding = top;
        bottomPadding = bottom;
        applyPadding();
    }

    public void setBottomPadding(int bottom) {
        setPadding(topPadding, bottom);
    }

    /** Shifts the map's centre right by offset, so the shown info window fits. */
    public void setInfoOffset(int offset) {
        infoOffset = offset;
        applyPadding();
    }

    /** No top padding and no offset; the bottom keeps clear of the bottom buttons. */
    public void resetMapPaddings() {
        infoOffset = 0;
        setPadding(0, bottomButtonsController != null ? bottomButtonsController.getBottomHeight() : 0);
    }

    private void applyPadding() {
        if (map != null) {
            map.setPadding(infoOffset, topPadding, 0, bottomPadding);
        }
    }

    private int systemDimension(String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    // Pins and markers

    /** Which stop the centre pin sets. */
    public void setAddressType(AddressType addressType) {
        this.addressType = addressType;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    /** The pin in the middle of the map, standing where the camera points. */
    public Marker getCenterMarker() {
        LatLng target = getCameraTarget();
        if (centerMarker == null && map != null && target != null) {
            centerMarker = place(null, target, 5f);
        } else if (centerMarker != null && target != null) {
            centerMarker.setPosition(target);
        }
        return centerMarker;
    }

    public void showCenterPin() {
        Marker marker = getCenterMarker();
        if (marker != null) {
            marker.setVisible(true);
        }
    }

    /** The centre pin sets the pickup; with the radius the pickup's walking circle goes with it. */
    public void showPickupPin(boolean withRadius) {
        setAddressType(AddressType.PICKUP);
        showCenterPin();
        pickupRadiusShown = withRadius;
    }

    public void hidePickupRadius() {
        pickupRadiusShown = false;
    }

    public void drawOriginMarker(LatLng latLng) {
        originMarker = place(originMarker, latLng, 2f);
    }

    public Marker getOriginMarker() {
        return originMarker;
    }

    public Marker getPickupMarker() {
        return pickupMarker;
    }

    public Marker getDestinationMarker() {
        return dropoffMarker;
    }

    public LatLng getPickupLatLng() {
        return pickupMarker != null ? pickupMarker.getPosition() : originMarker != null ? originMarker.getPosition() : null;
    }

    public LatLng getDropoffLatLng() {
        return dropoffMarker != null && dropoffMarker.isVisible() ? dropoffMarker.getPosition() : null;
    }

    public LatLng getDropoffPosition() {
        return dropoffMarker != null ? dropoffMarker.getPosition() : null;
    }

    public void hideDropoffMarker() {
        if (dropoffMarker != null) {
            dropoffMarker.setVisible(false);
        }
    }

    public Marker getLocationMarker() {
        return locationMarker;
    }

    public Marker getDriverMarker() {
        return driverMarker;
    }

    public Marker getVanMarker() {
        return driverMarker;
    }

    public Marker getEtaMarker() {
        return etaMarker;
    }

    /** The marker whose info window shows: the van's, the ETA's or the centre pin's. */
    public Marker getSelectedMarker() {
        for (Marker marker : new Marker[]{driverMarker, etaMarker, centerMarker, pickupMarker}) {
            if (marker != null && marker.isInfoWindowShown()) {
                selectedMarker = marker;
            }
        }
        return selectedMarker;
    }

    public Marker getInfoWindowMarker() {
        Marker marker = getSelectedMarker();
        return marker != null && marker.isInfoWindowShown() ? marker : null;
    }

    public void hideEtaMarker() {
        if (etaMarker != null) {
            etaMarker.hideInfoWindow();
            etaMarker.setVisible(false);
        }
    }

    /** The ETA bubble closes; its marker stays. */
    public void hideEtaLabel() {
        if (etaMarker != null) {
            etaMarker.hideInfoWindow();
        }
    }

    public void clearEtaMarker() {
        etaMarker = remove(etaMarker);
    }

    /** Closes the info windows and takes the proposal's markers off. */
    public void hideOverlays() {
        for (Marker marker : new Marker[]{driverMarker, etaMarker, centerMarker, pickupMarker, dropoffMarker}) {
            if (marker != null) {
                marker.hideInfoWindow();
            }
        }
        hideProposalMarkers();
    }

    public void clearMarkers() {
        centerMarker = remove(centerMarker);
        pickupMarker = remove(pickupMarker);
        dropoffMarker = remove(dropoffMarker);
        originMarker = remove(originMarker);
        etaMarker = remove(etaMarker);
        selectedMarker = null;
        removeVanMarkers();
        hideProposalMarkers();
        clearWayPoints();
    }

    // The ride (from the last heartbeat)

    /** The van where the last heartbeat placed it, with its ETA marker at the pickup. */
    public void refreshVanMarkers() {
        RideInfo ride = currentRide();
        LatLng van = ride == null || ride.getVanInfo() == null ? null : latLng(ride.getVanInfo().getCurrentLocation());
        if (van == null) {
            return;
        }
        driverMarker = place(driverMarker, van, 4f);
        LatLng pickup = latLng(ride.getPickup());
        if (pickup != null) {
            etaMarker = place(etaMarker, pickup, 4f);
        }
    }

    public void showDriverMarker() {
        refreshVanMarkers();
        if (driverMarker != null) {
            driverMarker.setVisible(true);
        }
    }

    public void removeVanMarkers() {
        driverMarker = remove(driverMarker);
    }

    /**
     * The ride's pickup and drop-off stops joined by its route, and a walking path from the
     * requested origin to the pickup and from the drop-off to the destination where they differ.
     */
    public void showRideRoute() {
        RideInfo ride = currentRide();
        if (ride == null) {
            return;
        }
        LatLng pickup = latLng(ride.getPickup());
        LatLng dropoff = latLng(ride.getDropoff());
        pickupMarker = place(pickupMarker, pickup, 2f);
        dropoffMarker = place(dropoffMarker, dropoff, 2f);
        clearWayPoints();
        clearWalkingPaths();
        LatLng origin = latLng(ride.getOrigin());
        LatLng destination = latLng(ride.getDestination());
        walk(origin, pickup, origin);
        walk(dropoff, destination, destination);
        updateRoute(pickup, dropoff);
    }

    /** Draws the route between the two points again and tells the route listener. */
    public void updateRoute(LatLng from, LatLng to) {
        clearRoute();
        if (map == null || from == null || to == null) {
            return;
        }
        List<LatLng> points = Arrays.asList(from, to);
        route = map.addPolyline(new PolylineOptions().addAll(points));
        if (routeListener != null) {
            routeListener.onRouteChanged(new Route(points), from, to);
        }
    }

    public void clearRoute() {
        if (route != null) {
            route.remove();
            route = null;
        }
    }

    public void clearWayPoints() {
        for (Marker marker : wayPoints) {
            marker.remove();
        }
        wayPoints.clear();
    }

    public void hideWalkingPath() {
        clearWalkingPaths();
    }

    public void hideWalkingRoute() {
        clearWalkingPaths();
    }

    public void clearWalkingPaths() {
        for (Polyline path : walkingPaths) {
            path.remove();
        }
        walkingPaths.clear();
    }

    public void clearPolylines() {
        clearRoute();
        hideProposalRoute();
        clearWalkingPaths();
    }

    /** Drops the ride's drawing: van, ETA, stops, route and walking paths. */
    public void clearRide() {
        removeVanMarkers();
        clearEtaMarker();
        pickupMarker = remove(pickupMarker);
        dropoffMarker = remove(dropoffMarker);
        clearWayPoints();
        clearPolylines();
    }

    // Proposals

    /** While proposals load, the asked-for pickup and drop-off stand on the map and the pin goes. */
    public void showWaitingForProposals(boolean waiting, RideSupplier rideType, Object rideState,
                                        PrebookedController controller, Object pickupDropoffState) {
        log.debug("showWaitingForProposals " + waiting + ", type " + rideType + ", state " + rideState + ", " + pickupDropoffState);
        setRideController(controller, rideType);
        if (centerMarker != null) {
            centerMarker.setVisible(!waiting);
        }
        if (waiting && controller != null) {
            pickupMarker = place(pickupMarker, controller.getPickupLatLng(), 2f);
            dropoffMarker = place(dropoffMarker, controller.getDropoffLatLng(), 2f);
        }
    }

    /**
     * Draws the suggested proposal: its pickup and drop-off markers and the route between them,
     * above the bottom views. When the proposal changed the camera frames it.
     */
    public void showProposals(boolean changed, RideSupplier rideType, int bottomOffset,
                              ProposalController proposals, RideStateController expenseCode) {
        this.rideType = rideType;
        this.proposals = proposals;
        setBottomPadding(bottomOffset);
        hideProposalMarkers();
        List<LatLng> ends = proposalEnds();
        for (LatLng point : ends) {
            proposalMarkers.add(place(null, point, 2f));
        }
        showProposalRoute();
        if (changed && ends.size() == 2 && map != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds(ends), 0), proposalCameraCallback);
        }
    }

    /** The suggested proposal's route, from its pickup to its drop-off, drawn again. */
    public void showProposalRoute() {
        hideProposalRoute();
        List<LatLng> ends = proposalEnds();
        if (ends.size() == 2 && map != null) {
            proposalRoute = map.addPolyline(new PolylineOptions().addAll(ends));
        }
    }

    private List<LatLng> proposalEnds() {
        List<LatLng> ends = new ArrayList<>();
        Proposal proposal = proposals == null ? null : proposals.getSuggestedProposal();
        RideInfo info = proposal == null ? null : proposal.getRideInfo();
        if (info != null && map != null) {
            for (LatLng point : new LatLng[]{latLng(info.getPickup()), latLng(info.getDropoff())}) {
                if (point != null) {
                    ends.add(point);
                }
            }
        }
        return ends;
    }

    public void hideProposalMarkers() {
        for (Marker marker : proposalMarkers) {
            marker.remove();
        }
        proposalMarkers.clear();
    }

    public void hideProposalRoute() {
        if (proposalRoute != null) {
            proposalRoute.remove();
            proposalRoute = null;
        }
    }

    // Helpers

    private Marker place(Marker marker, LatLng position, float zIndex) {
        if (position == null || map == null) {
            return marker;
        }
        if (marker == null) {
            return map.addMarker(new MarkerOptions().position(position).zIndex(zIndex));
        }
        marker.setPosition(position);
        marker.setVisible(true);
        return marker;
    }

    private static Marker remove(Marker marker) {
        if (marker != null) {
            marker.remove();
        }
        return null;
    }

    /** A walking path between the two points, with a way point marker at the rider's end. */
    private void walk(LatLng from, LatLng to, LatLng wayPoint) {
        if (map != null && from != null && to != null && !from.equals(to)) {
            walkingPaths.add(map.addPolyline(new PolylineOptions().addAll(Arrays.asList(from, to))));
            wayPoints.add(map.addMarker(new MarkerOptions().position(wayPoint).zIndex(1f)));
        }
    }

    private static RideInfo currentRide() {
        HeartBeatResponse heartBeat = RideApi.getInstance().getLastHeartBeatResponse();
        RideDetails details = heartBeat == null ? null : heartBeat.getCurrentRideDetails();
        return details == null ? null : details.getRideInfo();
    }

    private static LatLng latLng(RideStop stop) {
        return stop == null ? null : latLng(stop.getLocation());
    }

    private static LatLng latLng(RideLocation location) {
        return location == null || location.getLatlng() == null ? null : location.getLatlng().getGoogleStyleLatLng();
    }

    private static List<LatLng> positions(Marker... markers) {
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker != null && marker.isVisible()) {
                points.add(marker.getPosition());
            }
        }
        return points;
    }

    private static LatLngBounds bounds(List<LatLng> points) {
        double south = 90, west = 180, north = -90, east = -180;
        for (LatLng p : points) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
}
