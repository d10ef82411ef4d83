/*
 * Holds the rider's favorite points of interest, fed by LiveData from PoiRepository tied to the
 * activity, in a map keyed by position, and turns them into map places. Each non-null list
 * replaces the whole map and, if a listener is set, is passed to it as a copy. Until the first
 * list arrives the map is null, so lookups give an empty list, false or null. The inner cache
 * finds the POI at a position, renders a marker icon for it and keeps the bitmap for reuse.
 */
package via.rider.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import via.rider.components.map.MarkerIconView;
import via.rider.controllers.map.MarkerIconProvider.IconKey;
import via.rider.listeners.ResultCallback;
import via.rider.model.Place;
import via.rider.repository.PoiRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.Logger;
import via.rider.util.SafeCall;

public class PoiMarkerManager {

    private static final Logger LOG = Logger.getLogger(PoiMarkerManager.class);

    @Nullable
    private LinkedHashMap<LatLng, PoiEntity> poiMarkers;
    private PoiBitmapCache bitmapCache;
    private Activity activity;
    @Nullable
    private ResultCallback<List<PoiEntity>> poiListener;

    public PoiMarkerManager(Activity activity) {
        this.activity = activity;
        this.bitmapCache = new PoiBitmapCache();
        PoiRepository repository = new PoiRepository();
        // The activity must be a LifecycleOwner for this cast; observation ends with its
        // lifecycle, and a null list keeps the previous map.
        repository.getFavoritePoiListAsync().observe((LifecycleOwner) activity, list -> {
            if(list != null) {
                poiMarkers = new LinkedHashMap<>();
                for (PoiEntity entity : list) {
                    // Two POIs at the same position leave only the later one, in the earlier one's
                    // place in the order.
                    poiMarkers.put(entity.getLatLng(), entity);
                }
                if (poiListener != null) {
                    // A listener set after a list has arrived is not called until the next list.
                    poiListener.onResult(new ArrayList<>(poiMarkers.values()));
                }
            }
        });
    }

    @NonNull
    public List<PoiEntity> getFavoritePois() {
        return poiMarkers == null ? new ArrayList<>() : new ArrayList<>(poiMarkers.values());
    }

    public boolean isPoiSelected(LatLng latLng) {
        // True only for a known position whose POI is marked as manually selected.
        return poiMarkers != null && poiMarkers.containsKey(latLng) && poiMarkers.get(latLng).isManuallySelected();
    }

    /** The favorite POI standing exactly at the position, or null. */
    @Nullable
    public PoiEntity findPoiAt(LatLng latLng) {
        return poiMarkers == null ? null : poiMarkers.get(latLng);
    }

    public void setPoiListener(ResultCallback<List<PoiEntity>> poiListener) {
        this.poiListener = poiListener;
    }

    public Place createPoiMarker(PoiEntity poiEntity) {
        return new Place(poiEntity.getLatitude(),
                poiEntity.getLongitude(),
                poiEntity.getDescription(),
                3,
                poiEntity.getShortDescription(),
                bitmapCache);
    }

    public class PoiBitmapCache {
        /**
         * Keyed by IconKey, not by position: POIs of the same type and colors share one bitmap.
         */
        private Map<IconKey, Bitmap> bitmaps = new HashMap<>();

        @Nullable
        private PoiEntity findPoi(LatLng latLng) {
            LOG.info("getPoiEntity: for " + latLng);
            if (poiMarkers != null && poiMarkers.containsKey(latLng)) {
                return poiMarkers.get(latLng);
            }
            LOG.error("getPoiEntity: poi for lat lng is not found");
            return null;
        }

        private IconKey createPoiKey(PoiEntity poi) {
            // Both colors are parsed from the POI's color strings through SafeCall; the key's last
            // part is always 0.
            Integer startColor = SafeCall.call(() -> Color.parseColor(poi.getMainColor()));
            Integer endColor = SafeCall.call(() -> Color.parseColor(poi.getSecondaryColor()));
            return new IconKey(startColor, endColor, poi.getPoiType(), 0);
        }

        private MarkerIconView createPoiBitmapView(PoiEntity poi) {
            MarkerIconView markerIcon = new MarkerIconView(activity);
            markerIcon.setTvCount(0);
            markerIcon.setColoredIcon(poi.getPoiType().getIconResId(), poi.getMainColor());
            markerIcon.setColoredIcon(poi.getPoiType().getIconBgResId(), poi.getSecondaryColor());
            return markerIcon;
        }

        public Bitmap getPoiBitmap(@NonNull LatLng latLng) {
            PoiEntity poi = findPoi(latLng);
            if (poi != null) {
                IconKey key = createPoiKey(poi);
                // A hit skips building a MarkerIconView, and a miss renders one and stores its
                // bitmap; an unknown position gives null after logging an error.
                if (bitmaps.containsKey(key)) {
                    return bitmaps.get(key);
                }
                Bitmap bitmap = createPoiBitmapView(poi).getBitmap();
                bitmaps.put(key, bitmap);
                return bitmap;
            }
            return null;
        }
    }
}
