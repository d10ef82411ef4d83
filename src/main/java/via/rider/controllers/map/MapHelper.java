package via.rider.controllers.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

import via.rider.controllers.PoiMarkerManager;
import via.rider.dialog.BaseDialog;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.listeners.BooleanCallback;
import via.rider.model.MarkerType;
import via.rider.model.Place;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.BackgroundExecutor;
import via.rider.util.Logger;

/**
 * The markers of the booking map (origin and destination while booking, the ride's pickup and
 * drop-off during a ride, the centre pin), the camera, the service zones and the POIs on it.
 */
public class MapHelper {

    private static final Logger LOG = Logger.forClass(MapHelper.class);

    /** Told once, after the next camera move the helper makes, where the map's centre is. */
    public interface MapCallback {
        void onMapMoved(LatLng center);
    }

    /** Gets the POI the rider picked as pickup or drop-off. */
    public interface PoiSelectionCallback {
        void onPoiSelected(PoiEntity poi, MarkerType type);
    }

    /** The service zones of the city, drawn on the map. */
    public class Polygons {
        private final List<ServicePolygon> zones = new ArrayList<>();
        private final List<Polygon> drawn = new ArrayList<>();

        public void set(@Nullable List<ServicePolygon> polygons) {
            zones.clear();
            for (Polygon polygon : drawn) {
                polygon.remove();
            }
            drawn.clear();
            if (polygons != null) {
                zones.addAll(polygons);
                for (ServicePolygon zone : polygons) {
                    drawn.add(map.addPolygon(new PolygonOptions().addAll(zone.getGoogleTypLatLngList())));
                }
            }
        }

        public List<ServicePolygon> getZones() {
            return new ArrayList<>(zones);
        }

        /** The first zone holding the position, or null. */
        @Nullable
        public ServicePolygon findPolygon(LatLng position, boolean geodesic) {
            if (position != null) {
                for (ServicePolygon zone : zones) {
                    if (PolyUtil.containsLocation(position, zone.getGoogleTypLatLngList(), geodesic)) {
                        return zone;
                    }
                }
            }
            return null;
        }
    }

    public final Polygons polygons = new Polygons();
    private final GoogleMap map;
    private final PoiMarkerManager poiMarkerManager;
    /** The server's POIs for the visible area (the overlay); a tap on one opens its popup. */
    private final PoiMarkerController poiMarkerController;
    private final List<MapCallback> mapCallbacks = new ArrayList<>();
    private Marker originMarker;
    private Marker destinationMarker;
    private Marker pickupMarker;
    private Marker dropoffMarker;
    private Marker centerPin;
    private int mapPadding;
    private boolean passengersButtonEnabled = true;
    private Place selectedFavorite;

    public MapHelper(Activity activity, GoogleMap map) {
        this.map = map;
        this.poiMarkerManager = new PoiMarkerManager(activity);
        this.poiMarkerController = new PoiMarkerController(activity, map);
    }

    public Marker getOriginMarker() {
        return originMarker;
    }

    public Marker getDestinationMarker() {
        return destinationMarker;
    }

    public Marker getPickupMarker() {
        return pickupMarker;
    }

    public Marker getDropoffMarker() {
        return dropoffMarker;
    }

    /** The pin at the camera's centre that the rider moves the map under (0,0 before any move); made on first use. */
    public Marker getCenterPin() {
        LatLng target = getCameraTarget();
        if (centerPin == null) {
            centerPin = map.addMarker(new MarkerOptions().position(target != null ? target : new LatLng(0, 0)));
        } else if (target != null) {
            centerPin.setPosition(target);
        }
        return centerPin;
    }

    public LatLng getCameraTarget() {
        return map.getCameraPosition().target;
    }

    /** The centre of the map (the map layer's name for the camera target). */
    public LatLng getCenter() {
        return getCameraTarget();
    }

    public float getZoomLevel() {
        return map.getCameraPosition().zoom;
    }

    public float getBearing() {
        return map.getCameraPosition().bearing;
    }

    public int getMapPadding() {
        return mapPadding;
    }

    /** Insets the map's content by the top and bottom paddings; the bottom one is the one the ride sheet keeps. */
    public void setPaddings(int top, int bottom) {
        mapPadding = bottom;
        map.setPadding(0, top, 0, bottom);
    }

    /** Where the marker stands on screen; null without a marker. */
    @Nullable
    public Point toScreenPoint(@Nullable Marker marker) {
        return marker == null ? null : map.getProjection().toScreenLocation(marker.getPosition());
    }

    public void setOriginPosition(LatLng position) {
        originMarker = place(originMarker, position);
    }

    public void setDestinationMarker(LatLng position) {
        destinationMarker = place(destinationMarker, position);
    }

    public void setPickupPosition(LatLng position) {
        pickupMarker = place(pickupMarker, position);
    }

    public void setDropoffPosition(LatLng position) {
        dropoffMarker = place(dropoffMarker, position);
    }

    private Marker place(@Nullable Marker marker, LatLng position) {
        if (position == null) {
            return marker;
        }
        if (marker == null) {
            return map.addMarker(new MarkerOptions().position(position));
        }
        marker.setPosition(position);
        marker.setVisible(true);
        return marker;
    }

    /** Removes the booking markers (origin, destination) and shows the centre pin again. */
    public void clearBookingMarkers() {
        originMarker = remove(originMarker);
        destinationMarker = remove(destinationMarker);
        getCenterPin().setVisible(true);
    }

    /** The ride is over: its pickup and drop-off markers go. */
    public void clearRideMarkers() {
        pickupMarker = remove(pickupMarker);
        dropoffMarker = remove(dropoffMarker);
    }

    /** Draws the marker with the drawable; nothing without either. */
    public static void setIcon(@Nullable Marker marker, @Nullable Drawable icon) {
        if (marker == null || icon == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
                Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    private Marker remove(@Nullable Marker marker) {
        if (marker != null) {
            marker.remove();
        }
        return null;
    }

    /** During a ride the ride's markers show; the booking pin and markers are hidden. */
    public void onRideInProgress() {
        for (Marker marker : new Marker[]{originMarker, destinationMarker, centerPin}) {
            if (marker != null) {
                marker.setVisible(false);
            }
        }
    }

    /** Moves the camera there (zoom 0 keeps the zoom), then runs onDone and the waiting map callbacks. */
    public void moveCamera(LatLng target, String title, boolean animate, int zoom, @Nullable Runnable onDone) {
        LOG.debug("moveCamera to " + target + " " + title + ", animate = " + animate);
        float newZoom = zoom > 0 ? zoom : getZoomLevel();
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(target, newZoom), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    afterCameraMove(target, onDone);
                }

                @Override
                public void onCancel() {
                    afterCameraMove(target, onDone);
                }
            });
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, newZoom));
            afterCameraMove(target, onDone);
        }
    }

    private void afterCameraMove(LatLng target, @Nullable Runnable onDone) {
        getCenterPin().setPosition(target);
        if (onDone != null) {
            onDone.run();
        }
        List<MapCallback> callbacks = new ArrayList<>(mapCallbacks);
        mapCallbacks.clear();
        for (MapCallback callback : callbacks) {
            callback.onMapMoved(getCameraTarget());
        }
    }

    public void addMapCallback(MapCallback callback) {
        mapCallbacks.add(callback);
    }

    /** Leaves the camera where it is and removes what was drawn for the route (the destination marker). */
    public void clearRoute() {
        destinationMarker = remove(destinationMarker);
    }

    public boolean isPassengersButtonEnabled() {
        return passengersButtonEnabled;
    }

    public void setPassengersButtonEnabled(boolean enabled) {
        passengersButtonEnabled = enabled;
    }

    /**
     * Whether one of the suppliers serves the position: only inside a service zone of the city,
     * and only when a supplier is asked for.
     */
    public void requestAvailability(LatLng position, BooleanCallback callback, RideSupplier... suppliers) {
        callback.onResult(suppliers.length > 0 && isInPermittedZone(position));
    }

    public boolean isInPermittedZone(LatLng position) {
        return polygons.findPolygon(position, true) != null;
    }

    @Nullable
    public ServicePolygon findZoneAt(LatLng position, boolean geodesic) {
        return polygons.findPolygon(position, geodesic);
    }

    /** A saved favourite stands at the position; it is kept as the selected one. */
    public boolean isFavoriteMarker(LatLng position) {
        Place favorite = FavoritesAddressRepository.getInstance().getFavorite(position.latitude, position.longitude);
        if (favorite != null) {
            selectedFavorite = favorite;
        }
        return favorite != null;
    }

    /** The id of the favourite last found at a tapped marker, -1 when none was. */
    public int getServiceId(String markerId) {
        LOG.debug("getServiceId for marker " + markerId);
        return selectedFavorite == null ? -1 : selectedFavorite.getFavoriteId();
    }

    @Nullable
    public Location getLastLocation() {
        return BackgroundExecutor.getInstance().getLastLocation();
    }

    /** The loaded POI standing exactly at the position (a favourite one or one of the overlay), or null. */
    @Nullable
    public PoiEntity getPoiAt(LatLng position) {
        for (PoiEntity poi : poiMarkerManager.getFavoritePois()) {
            if (poi.getLatLng().equals(position)) {
                return poi;
            }
        }
        return poiMarkerController.getPoiEntity(position);
    }

    /** Shows or hides the overlay's POI markers. */
    public void setShowPoiMarkers(boolean show) {
        poiMarkerController.setShowPoiMarkers(show);
    }

    /** The camera stopped: the overlay's markers follow the visible area. */
    public void updatePoiMarkers() {
        poiMarkerController.updatePoiMarkers(null);
    }

    @Nullable
    public PoiEntity findPoi(LatLng position) {
        return getPoiAt(position);
    }

    @Nullable
    public PoiEntity getPoiMarkerEntity(LatLng position) {
        return getPoiAt(position);
    }

    public boolean isPoiMarker(LatLng position) {
        return getPoiAt(position) != null;
    }

    /**
     * Marks the POI at the position as picked by hand and hands it over; nothing happens without one.
     * An overlay POI first shows its popup, whose confirm button picks it.
     */
    public void selectPoiMarker(LatLng position, MarkerType type, PoiSelectionCallback callback) {
        PoiEntity poi = getPoiAt(position);
        if (poi != null) {
            BaseDialog.PoiSelectionListener pick = () -> {
                poi.setManuallySelected(true);
                callback.onPoiSelected(poi, type);
            };
            if (poiMarkerController.getPoiEntity(position) != null) {
                poiMarkerController.onMarkerSelected(position, type, null, pick);
            } else {
                pick.onSelected();
            }
        }
    }
}
