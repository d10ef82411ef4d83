/*
 * Room database at schema version 1 over three entity tables, with no schema file exported; it
 * hands out PoiDao and AddressDao, and the search-term table is reached only through AddressDao.
 */
package via.rider.repository;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import via.rider.repository.dao.AddressDao;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;
import via.rider.repository.entities.PoiEntity;

/** The app's database; ViaRiderDatabase_Impl creates its tables and DAOs. */
@Database(entities = {PoiEntity.class, AddressEntity.class, AutoCompleteSearchTermEntity.class}, version = 1, exportSchema = false)
public abstract class ViaRiderDatabase extends RoomDatabase {

    public abstract PoiDao getPoiDao();

    public abstract AddressDao getAddressDao();
}
