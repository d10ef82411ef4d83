/*
 * Mirrors the server's points of interest into the database through PoiDao. onGetPoiResponse turns
 * each received point into a PoiEntity and replaces the stored set off the calling thread. The
 * other methods read the stored set, either at once or as LiveData. Reads see the old set until
 * the replacement has run in the background.
 */
package via.rider.repository;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import via.rider.frontend.entity.poi.PoiType;
import via.rider.frontend.entity.poi.PointOfInterest;
import via.rider.frontend.response.PointsOfInterestResponse;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.Logger;

/** The points of interest of the rider's city, as last fetched from the server. */
public class PoiRepository {

    private static final Logger logger = Logger.forClass(PoiRepository.class);

    private final PoiDao poiDao;

    public PoiRepository() {
        poiDao = ViaRiderDatabaseManager.getInstance().getDatabase().getPoiDao();
    }

    /** The distinct types of the stored POIs. */
    public List<PoiType> getAvailablePoiTypes() {
        List<PoiType> types = new ArrayList<>();
        // Queries on the calling thread. The types keep the order in which they first appear, and
        // null types are skipped.
        for (PoiEntity poi : poiDao.getPoiList()) {
            if (poi.getPoiType() != null && !types.contains(poi.getPoiType())) {
                types.add(poi.getPoiType());
            }
        }
        return types;
    }

    /**
     * Replaces the stored POIs with the response's, all shown on the map, off the calling thread.
     * A response without a list leaves them as they are.
     */
    public void onGetPoiResponse(PointsOfInterestResponse response) {
        List<PointOfInterest> points = response.getPointOfInterests();
        // A null list returns early, but an empty list still clears all the stored POIs.
        if (points == null) {
            return;
        }
        List<PoiEntity> entities = new ArrayList<>();
        for (PointOfInterest point : points) {
            PoiEntity entity = new PoiEntity();
            entity.setPoiId(point.getId());
            entity.setTitle(point.getTitle());
            entity.setDescription(point.getDescription());
            entity.setShortDescription(point.getShortDescription());
            entity.setPoiType(point.getPoiType());
            entity.setMainColor(point.getMainColor());
            entity.setSecondaryColor(point.getSecondaryColor());
            entity.setActionOnDropoffTap(point.getActionOnDropoffTap());
            entity.setWalkingTimeToWlp(point.getWalkingTimeToWlp());
            // A point without coordinates gets none set, so the entity keeps its default values.
            if (point.getLatlng() != null) {
                entity.setLatitude(point.getLatlng().getLat());
                entity.setLongitude(point.getLatlng().getLng());
            }
            // Every received POI is flagged as being on the map.
            entity.setOnMap(true);
            entities.add(entity);
        }
        Completable.fromAction(() -> {
            // Deleting first means no POI from an earlier response stays beside the new ones. Both
            // steps run in one action on the io scheduler, and any error is only logged.
            poiDao.deleteAll();
            poiDao.insertAll(entities);
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, error -> logger.error("Can't store the POIs", error));
    }

    /** Null when no POI has the id. */
    public PoiEntity getPoiById(String id) {
        // Runs the DAO lookup on the calling thread.
        return poiDao.getPoiById(id);
    }

    public LiveData<List<PoiEntity>> getFavoritePoiListAsync() {
        return poiDao.getFavoritePoiListAsync();
    }

    public LiveData<List<PoiEntity>> getMapPoiListAsync() {
        return poiDao.getMapPoiListAsync();
    }
}
