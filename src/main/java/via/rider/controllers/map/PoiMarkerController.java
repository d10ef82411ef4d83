package via.rider.controllers.map;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import via.rider.ViaRiderApplication;
import via.rider.dialog.BaseDialog;
import via.rider.dialog.PoiPopupDialog;
import via.rider.tasks.ItemClickMonitorTask;
import via.rider.frontend.entity.poi.PoiType;
import via.rider.config.FeatureFlags;
import via.rider.RiderConstants;
import via.rider.model.MarkerType;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PoiRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.components.map.MarkerIconView;
import via.rider.util.Logger;
import via.rider.util.LocationUtils;
import via.rider.util.SafeCall;
import via.rider.util.BitmapUtils;

import viavan.rider.R;

public class PoiMarkerController extends MapController {

    static final Logger log = Logger.forClass(PoiMarkerController.class);

    /**
     * All known POIs, keyed by location.
     */
    private Map<LatLng, PoiEntity> poiMap;


    /**
     * The POI markers currently on the map, keyed by location.
     */
    Map<LatLng, Marker> markersByLocation;

    /**
     * The locations set by the last marker update.
     */
    private List<LatLng> currentLocations;

    /**
     * The current list of locations that have been merged.
     */
    private List<LatLng> mergedLocations;

    /**
     * The top-level toggle for showing poi markers.
     */
    private boolean showPoiMarkers;

    /**
     * The visible bounds of the map, at the last marker update.
     */
    private LatLngBounds visibleBounds;

    private FeatureToggleRepository featureToggles;

    /**
     * A cache of the POI marker icons.
     */
    private Map<IconKey, BitmapDescriptor> iconCache;


    private Map<Integer, BitmapDescriptor> dotIconCache;

    public PoiMarkerController(Activity activity, GoogleMap map) {
        super(activity, map);

        new PoiRepository()
        .getMapPoiListAsync()
        .observe((LifecycleOwner) activity, poiEntities -> {
            if (poiEntities != null) {
                // Each emission replaces the whole map. A null emission keeps the previous POIs.
                // Two POIs at the same LatLng keep only the last one.
                this.poiMap = new HashMap<>();

                for (PoiEntity poi : poiEntities) {
                    this.poiMap.put(poi.getLatLng(), poi);
                }

                // A new POI list triggers a rebuild of all markers, with no location filter.
                updatePoiMarkers(null);
            }
        });

        this.featureToggles = new FeatureToggleRepository(activity);
        this.iconCache = new HashMap<>();
        this.dotIconCache = new HashMap<>();
    }


    public static class IconKey {
        private final Integer mainColor;
        private final Integer secondaryColor;
        private final PoiType poiType;
        private final Integer count;

        public IconKey(Integer mainColor, Integer secondaryColor, PoiType poiType, Integer count) {
            this.mainColor = mainColor;
            this.secondaryColor = secondaryColor;
            this.poiType = poiType;
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            IconKey iconKey = (IconKey) o;
            return Objects.equals(mainColor, iconKey.mainColor)
                    && Objects.equals(secondaryColor, iconKey.secondaryColor)
                    && Objects.equals(count, iconKey.count)
                    && poiType == iconKey.poiType;
        }

        @Override
        public int hashCode() {
            // count is left out of the hash, but equals still compares it. Keys that differ only
            // in count share a bucket and stay distinct. Objects.equals lets null colors compare
            // equal.
            return Objects.hash(mainColor, secondaryColor, poiType);
        }
    }

    /**
     * Updates the markers to the given locations: markers for other locations are removed,
     * new locations get a marker and existing markers get a new icon or are hidden.
     */
    private void updateMarkers(List<LatLng> filteredLocations) {
        if (markersByLocation == null) {
            markersByLocation = new HashMap<>();
        }

        // Stale markers are faded out before new ones are added, so markers at kept locations are
        // reused rather than recreated.
        removeMarkersOutside(filteredLocations);
        int startDelay = 0;

        for (LatLng location : filteredLocations) {
            if (!markersByLocation.containsKey(location)) {
                addPoiMarker(location, startDelay);
            } else if (isAboveMaxZoom()) {
                // Above max zoom the icon is rebuilt, because the merge count for this location
                // may have changed since the last update.
                markersByLocation.get(location).setIcon(getMarkerIcon(location));
            } else {
                markersByLocation.get(location).setVisible(false);
            }
            // The start delays are spread so that all markers start within about 400 milliseconds.
            startDelay += 400 / filteredLocations.size();
        }

        // onMarkerSelected and containsPoi read this field, so neither may be called before the
        // first update.
        this.currentLocations = filteredLocations;
    }

    /**
     * Removes, with animation, the markers whose position is not in the given list.
     */
    private void removeMarkersOutside(List<LatLng> filteredLocations) {
        List<Marker> removeList = new ArrayList<>();

        for (Marker marker : markersByLocation.values()) {
            if (!filteredLocations.contains(marker.getPosition())) {
                removeList.add(marker);
            }
        }

        for (Marker marker : removeList) {
            removeMarkerWithAnimation(marker, new DeleteMarkerListener(this, marker));
        }
    }

    /**
     * Adds a new POI marker, fading it in after the given delay in milliseconds.
     */
    private void addPoiMarker(LatLng location, long startDelay) {
        Marker marker = map.addMarker(new MarkerOptions()
                .position(location)
                .zIndex(-1)
                .icon(getMarkerIcon(location)));

        // isAboveMaxZoom is false while showPoiMarkers is off, so markers created then are added
        // hidden and faded in later by setShowPoiMarkers.
        if (isAboveMaxZoom()) {
            addMarkerWithAnimation(marker, startDelay);
        } else {
            marker.setVisible(false);//hide marker
        }

        log.debug("Adding poi marker " + marker.getPosition().toString());
        markersByLocation.put(location, marker);

    }

    /**
     * Fades out a Poi marker.
     */
    private void removeMarkerWithAnimation(Marker marker,
                                            AnimatorListenerAdapter listener) {
        log.debug("DISABLED PICKUP BUTTON: removeMarkerWithAnimation() start");
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(marker,
                "alpha",
                RiderConstants.unitScale.floatValue(),
                RiderConstants.minScale.floatValue());

        // setShowPoiMarkers passes null here, so only the hiding listener runs and the marker
        // stays in markersByLocation.
        if (Objects.nonNull(listener)) {
            objectAnimator.addListener(listener);
        }

        objectAnimator.setDuration(400).start();
        // Added after start(), but the 400 ms fade ends later, so this listener still gets the end
        // callback and hides the marker.
        objectAnimator.addListener(new RemoveMarkerListener(this, marker));
    }

    /**
     * Shows a Poi marker and fades it in after the given delay in milliseconds.
     */
    private void addMarkerWithAnimation(Marker marker, long startDelay) {
        log.debug("DISABLED PICKUP BUTTON: addMarkerWithAnimation() start");
        marker.setVisible(true);
        // Alpha is set to 0 before the delayed fade starts, so the marker does not show at full
        // opacity while it waits for its start delay.
        marker.setAlpha(0);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(marker, "alpha",
                RiderConstants.minScale.floatValue(),
                RiderConstants.unitScale.floatValue());
        scaleAnimator.setStartDelay(startDelay);
        scaleAnimator.setDuration(400).start();
        scaleAnimator.addListener(new AddMarkerListener(this));
    }

    /**
     * Handles the selection of a POI marker.
     * A merged marker refreshes the markers and notifies the listener; any other known marker
     * opens the POI popup. An unknown location only notifies the listener.
     */
    public void onMarkerSelected(LatLng marker,
                                  MarkerType poiTypeFilter,
                                  @Nullable ItemClickMonitorTask poiHasChanged,
                                  @Nullable BaseDialog.PoiSelectionListener listener) {
        // Requires a prior marker update, since currentLocations and mergedLocations are only set
        // by updateMarkers and updatePoiMarkers.
        if (currentLocations.contains(marker)) {
            if (mergedLocations.contains(marker)) {
                log.debug("DISABLED PICKUP BUTTON: onMarkerSelected(), marker is merged, PoiSelectionListener is " + listener);
                // A merged marker is not opened. The markers are rebuilt instead, filtered by
                // poiHasChanged.
                updatePoiMarkers(poiHasChanged);

                if (listener != null) {
                    listener.onSelected();
                }
            } else {
                PoiEntity entity = poiMap.get(marker);
                PoiPopupDialog dialog = new PoiPopupDialog(activity, entity,
                        poiTypeFilter, listener);
                dialog.show();
            }
        } else {
            log.warning("onMarkerSelected: a location " + marker.toString() + " was required, but not found in current poi list");

            if (listener != null) {
                listener.onSelected();
            }
        }
    }


    /**
     * Rebuilds the markers for the POIs in the visible bounds.
     * Below min zoom, overlapping markers are filtered before the update.
     */
    @SuppressLint("CheckResult")
    public void updatePoiMarkers(@Nullable ItemClickMonitorTask poiHasChanged) {
        log.debug("DISABLED PICKUP BUTTON: updatePoiMarkersOnCameraChange()");
        // The bounds are refreshed before the early return, so they stay current even while POIs
        // are not loaded or the overlay toggle is off.
        visibleBounds = LocationUtils.getVisibleBounds(activity, map);

        if (poiMap == null || !featureToggles.isShowPoiOverlay()) {
            return;
        }

        // Do visible markers extraction.
        buildVisiblePoiList()
                .toObservable()
                .flatMap((Function<List<LatLng>, Observable<LatLng>>) Observable::fromIterable) // this make from single list to observable items
                .filter((Predicate<LatLng>) latLng -> poiHasChanged == null || poiHasChanged.accepts(latLng))
                .toList()
                // One thread for every rebuild, so the lists arrive in the order asked and an older
                // list (say, from before the POIs were loaded) never replaces a newer one.
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    Map<LatLng, Point> screenPoints = toScreenPoints(list);
                    // The list is replaced before each rebuild. Only the below-min-zoom path fills
                    // it, so at other zooms every icon shows a count of 1.
                    mergedLocations = new ArrayList<>();

                    if (isBelowMinZoom()) {
                        // The screen points are only used on this path, where overlap is measured
                        // in pixels.
                        filterAndUpdateMarkers(list, screenPoints);
                    } else {
                        updateMarkers(list);
                    }
                }, throwable -> log.error("updatePoiMarkersOnCameraChange Failed to get visible poi list", throwable));
    }

    @SuppressLint("CheckResult")
    private void filterAndUpdateMarkers(List<LatLng> list, Map<LatLng, Point> screenPoints) {
        int mergeRadius = getMergeRadius();
        List<LatLng> merged = new ArrayList<>();

        Observable.fromCallable((Callable<List<LatLng>>) () -> filterOverlapping(list, screenPoints, mergeRadius, merged))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filteredLocations -> {
                            mergedLocations = merged;
                            updateMarkers(filteredLocations);
                        },
                        throwable -> log.error("filterOverlappingAndUpdateMarkers Failed to filter poi list", throwable));
    }


    /**
     * Creates a map of LatLng to screen coordinates, based on the current map projection.
     *
     * @param locations the locations to map
     * @return a map of screen coordinates
     */
    private Map<LatLng, Point> toScreenPoints(List<LatLng> locations) {
        Map<LatLng, Point> map = new HashMap<>();

        for (LatLng location : locations) {
            map.put(location, this.map.getProjection().toScreenLocation(location));
        }

        return map;
    }

    /**
     * Build list of coordinates to display in the current visible bounds.
     *
     * @return a new list of coordinates
     */
    private Single<List<LatLng>> buildVisiblePoiList() {
        return Observable.fromIterable(poiMap.values()).map(PoiEntity::getLatLng)
                .filter((Predicate<LatLng>) visibleBounds::contains)
                .toList();
    }


    /**
     * Filters a list of coordinates for overlapping points of the same POI type.
     * Each dropped point is counted as merged into the kept point it overlaps.
     *
     * @return the kept coordinates
     */
    private List<LatLng> filterOverlapping(List<LatLng> locations,
                                           Map<LatLng, Point> coordsById,
                                           int radius,
                                           List<LatLng> merged) {

        // The first location seen wins. A later overlapping location of the same type is dropped
        // and its kept neighbour is added to the merged list once more. Example: three overlapping
        // stations give one kept entry listed twice, and getMarkerIcon shows a count of 3.
        List<LatLng> filteredList = new ArrayList<>();

        for (LatLng location : locations) {
            boolean isOverlapping = true;
            for (LatLng newLocation : filteredList) {
                // Locations of different POI types never merge, even if their icons overlap on
                // screen.
                boolean sameType = poiMap.get(newLocation).getPoiType().equals(poiMap.get(location).getPoiType());
                if (overlaps(location, newLocation, coordsById, radius) && sameType) {
                    isOverlapping = false;
                    merged.add(newLocation);
                    break;
                }
            }

            if (isOverlapping) {
                filteredList.add(location);
            }
        }

        return filteredList;
    }

    private boolean overlaps(LatLng marker1, LatLng marker2, Map<LatLng, Point> coordsById, int radius) {
        Rect rect1 = getScreenRect(marker1, coordsById);
        Rect rect2 = getScreenRect(marker2, coordsById);
        return rectsOverlap(rect1, rect2, radius);
    }

    private Rect getScreenRect(LatLng latLng, Map<LatLng, Point> coordsById) {
        Point point = coordsById.get(latLng);
        PoiType poiType = poiMap.get(latLng).getPoiType();
        // The rectangle starts at the projected point and extends right and down by the icon size
        // of this POI type.
        return new Rect(point.x, point.y, point.x + poiType.getIconWidth(), point.y + poiType.getIconHeight());
    }

    private boolean rectsOverlap(Rect rect1, Rect rect2, int radius) {
        // The allowed distance is a tenth of the icon size, scaled by a tenth of the radius.
        int xParamToCheck = rect1.right - rect1.left;
        xParamToCheck = xParamToCheck / 10;

        int yParamToCheck = rect1.bottom - rect1.top;
        yParamToCheck = yParamToCheck / 10;

        radius = radius / 10;

        // Example: icon width 40 gives 4; radius 90 gives 9, so the left edges must be less than
        // 36 px apart. At radius 30 the limit is 12 px. An icon narrower than 10 px gives 0, and
        // no overlap is reported.
        boolean overlapsX = rect1.left < rect2.right && rect2.left < rect1.right && Math.abs(rect2.left - rect1.left) < xParamToCheck * radius;
        // The vertical test compares bottom edges, not top edges.
        boolean overlapsY = rect1.top < rect2.bottom && rect2.top < rect1.bottom && Math.abs(rect2.bottom - rect1.bottom) < yParamToCheck * radius;

        return overlapsX && overlapsY;
    }


    /**
     * Whether markers are shown and the map is zoomed in beyond the maximum zoom.
     */
    private boolean isAboveMaxZoom() {
        return (showPoiMarkers && map.getCameraPosition().zoom > FeatureFlags.zoomConfig.get().getMaximumZoom());
    }

    /**
     * Whether the map is zoomed out below the mid zoom, where markers are shown as plain dots.
     */
    private boolean isBelowMidZoom() {
        return (map.getCameraPosition().zoom < FeatureFlags.zoomConfig.get().getMidZoom());
    }

    private boolean isBelowMinZoom() {
        return (map.getCameraPosition().zoom < FeatureFlags.zoomConfig.get().getMinimumZoom());
    }

    /**
     * Maps the map zoom level to a merge radius value: 30 below mid zoom, otherwise 90.
     */
    private int getMergeRadius() {
        // Below mid zoom the merge radius is smaller. After rectsOverlap divides it by ten, 30
        // becomes 3 and 90 becomes 9.
        return isBelowMidZoom() ? 30 : 90;
    }


    /**
     * Get a marker icon, After poi filtering.
     */
    private BitmapDescriptor getMarkerIcon(LatLng location) {
        PoiEntity poiEntity = poiMap.get(location);

        //Below mid zoom, only a colored dot is displayed.
        if (isBelowMidZoom()) {

            // A color that fails to parse yields null; the dot is still built and cached under
            // that null key.
            Integer secondaryColor = SafeCall.call(() -> Color.parseColor(poiEntity.getSecondaryColor()));


            if (secondaryColor != null && dotIconCache.containsKey(secondaryColor)) {
                return dotIconCache.get(secondaryColor);
            }

            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapUtils.createDotBitmap(R.drawable.blue_dot,
                    secondaryColor,
                    ViaRiderApplication.getInstance()));
            dotIconCache.put(secondaryColor, bitmapDescriptor);
            return bitmapDescriptor;
        } else {

            int currentFrequency = Collections.frequency(mergedLocations, location);
            // Example: a location listed twice in mergedLocations gets an icon showing 3.
            currentFrequency++; // the location itself counts once

            return getPoiIcon(poiMap.get(location), currentFrequency);

        }
    }

    public boolean containsPoi(LatLng location) {
        return currentLocations.contains(location);
    }

    /**
     * Checks if the provided location has been manually selected.
     */
    public boolean isManuallySelected2(LatLng location) {
        // Returns false while POIs are not loaded, rather than failing.
        return poiMap != null
                && poiMap.containsKey(location)
                && poiMap.get(location).isManuallySelected();
    }

    @Nullable
    public PoiEntity getPoiEntity(LatLng location) {
        // Null both before the POI list arrives and for a location with no POI.
        if (poiMap != null) {
            return poiMap.get(location);
        } else {
            return null;
        }
    }

    private BitmapDescriptor getPoiIcon(PoiEntity poiEntity, int currentFrequency) {


        IconKey key = new IconKey(
                SafeCall.call(() -> Color.parseColor(poiEntity.getMainColor())),
                SafeCall.call(() -> Color.parseColor(poiEntity.getSecondaryColor())),
                poiEntity.getPoiType(),
                currentFrequency
        );

        if (iconCache.containsKey(key)) {
            return iconCache.get(key);
        }

        MarkerIconView markerIconView = new MarkerIconView(activity);
        markerIconView.setTvCount(currentFrequency);
        markerIconView.addIconLayer(poiEntity.getPoiType().getIconResId(), poiEntity.getMainColor());
        markerIconView.addIconLayer(poiEntity.getPoiType().getIconBgResId(), poiEntity.getSecondaryColor());
        Bitmap bitmap = markerIconView.getBitmap();
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        //Cache the icon, as it may be used again and again.

        iconCache.put(key, bitmapDescriptor);
        return bitmapDescriptor;
    }

    /**
     * A top-level call to show or hide POI markers.
     * Existing markers are faded in or out accordingly.
     *
     * @param show true to show markers.
     */
    public void setShowPoiMarkers(boolean show) {
        log.info("showPoiMarkers = " + show);
        this.showPoiMarkers = show;

        if (this.markersByLocation != null) {
            for (Marker m: markersByLocation.values()) {
               if (show) {
                   // Only markers whose state differs are animated, so repeated calls do not
                   // restart fades.
                   if (!m.isVisible() && isAboveMaxZoom()) {
                       addMarkerWithAnimation(m, 0);
                   }
               } else if (m.isVisible()) {
                   removeMarkerWithAnimation(m, null);
               }
            }
        }
    }

    PoiEntity findNearbyPoi(LatLng location) {
        // Returns the first POI within 50 metres in HashMap iteration order, not the closest one.
        // Requires the POI list to have loaded.
        for (Map.Entry<LatLng, PoiEntity> entry : this.poiMap.entrySet()) {
            double distance = SphericalUtil.computeDistanceBetween(entry.getKey(), location);
            if (distance <= 50.0) {
                return entry.getValue();
            }
        }
        return null;
    }
}
