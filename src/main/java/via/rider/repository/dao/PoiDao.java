/*
 * Room turns these declarations into SQL calls over the PoiEntity table. Inserts overwrite any row
 * that has the same poiId. Reads filter on the isOnMap and isFavorite columns. Each query comes in
 * two forms: a plain list for a blocking call, and LiveData that Room re-runs and re-emits
 * whenever the table changes.
 */
package via.rider.repository.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import via.rider.repository.entities.PoiEntity;

/** The stored points of interest; PoiDao_Impl is its implementation. */
@Dao
public interface PoiDao {

    /**
     * REPLACE deletes the old row with the same poiId before inserting, so flags such as
     * isFavorite come only from the item passed in.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PoiEntity item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PoiEntity> items);

    /**
     * Room matches the row by primary key (poiId) alone; when no row matches, nothing is deleted.
     */
    @Delete
    void delete(PoiEntity item);

    @Query("DELETE FROM PoiEntity")
    void deleteAll();

    @Query("SELECT * from PoiEntity WHERE isOnMap is 1")
    List<PoiEntity> getMapPoiList();

    @Query("SELECT * FROM PoiEntity WHERE isOnMap is 1")
    LiveData<List<PoiEntity>> getMapPoiListAsync();

    @Query("SELECT * from PoiEntity WHERE isFavorite is 1")
    List<PoiEntity> getFavoritePoiList();

    /**
     * Of these queries, only this one sorts, by shortDescription; getFavoritePoiList returns rows
     * in no set order.
     */
    @Query("SELECT * FROM PoiEntity WHERE isFavorite is 1 ORDER BY shortDescription ASC")
    LiveData<List<PoiEntity>> getFavoritePoiListAsync();

    @Query("SELECT * from PoiEntity")
    List<PoiEntity> getPoiList();

    @Query("SELECT * from PoiEntity")
    LiveData<List<PoiEntity>> getPoiListAsync();

    /**
     * Returns null when no row has this poiId.
     */
    @Query("SELECT * from PoiEntity WHERE poiId is :id")
    PoiEntity getPoiById(String id);
}
