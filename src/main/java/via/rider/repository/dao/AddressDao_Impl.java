/*
 * Implements AddressDao by hand on a RoomDatabase: inserts go through two EntityInsertionAdapters,
 * reads run raw queries and copy cursor columns into entities, and deletes compile one statement
 * per call. Pickup and dropoff rows share each table and are told apart by the type column, which
 * holds the AddressType ordinal. Address lists are wrapped in Single.fromCallable, so their query
 * runs at subscription on the subscriber's thread, while search-term reads run at once on the
 * caller's thread. Inserts and deletes each run inside a database transaction.
 */
package via.rider.repository.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import via.rider.model.AddressType;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

/** AddressDao over the database's AddressEntity and AutoCompleteSearchTermEntity tables. */
public final class AddressDao_Impl implements AddressDao {

    /**
     * Column order must match the bind indices below: type is 1, the eleven strings 2 to 12, then
     * hasLatLng, latitude and longitude at 13 to 15; id is left out so AUTOINCREMENT assigns it.
     */
    private static final String ADDRESS_COLUMNS = "`type`,`locale`,`featureName`,`addressLines`,`thoroughfare`,"
            + "`subThoroughfare`,`locality`,`subLocality`,`adminArea`,`postalCode`,`countryCode`,`countryName`,"
            + "`hasLatLng`,`latitude`,`longitude`";

    private final RoomDatabase db;
    private final EntityInsertionAdapter<AddressEntity> addressInsertion;
    private final EntityInsertionAdapter<AutoCompleteSearchTermEntity> termInsertion;

    public AddressDao_Impl(RoomDatabase db) {
        this.db = db;
        addressInsertion = new EntityInsertionAdapter<AddressEntity>(db) {
            @Override
            public String createQuery() {
                // Fifteen placeholders, one for each column in ADDRESS_COLUMNS.
                return "INSERT INTO `AddressEntity` (" + ADDRESS_COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AddressEntity value) {
                stmt.bindLong(1, value.type);
                String[] strings = {value.locale, value.featureName, value.addressLines, value.thoroughfare,
                        value.subThoroughfare, value.locality, value.subLocality, value.adminArea, value.postalCode,
                        value.countryCode, value.countryName};
                // String i binds at index i + 2, so locale (i = 0) goes to 2 and countryName (i =
                // 10) to 12; a null must be bound with bindNull.
                for (int i = 0; i < strings.length; i++) {
                    if (strings[i] == null) {
                        stmt.bindNull(i + 2);
                    } else {
                        stmt.bindString(i + 2, strings[i]);
                    }
                }
                // SQLite has no boolean type, so true is stored as 1 and false as 0.
                stmt.bindLong(13, value.hasLatLng ? 1 : 0);
                stmt.bindDouble(14, value.latitude);
                stmt.bindDouble(15, value.longitude);
            }
        };
        termInsertion = new EntityInsertionAdapter<AutoCompleteSearchTermEntity>(db) {
            @Override
            public String createQuery() {
                // With type as the primary key, OR REPLACE keeps at most one term per address
                // type: saving a second pickup term overwrites the first.
                return "INSERT OR REPLACE INTO `AutoCompleteSearchTermEntity` (`searchTerm`,`type`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AutoCompleteSearchTermEntity value) {
                if (value.getSearchTerm() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getSearchTerm());
                }
                // The type is written as given, so callers pass the same AddressType ordinal the
                // queries below bind.
                stmt.bindLong(2, value.getType());
            }
        };
    }

    @Override
    public Single<List<AddressEntity>> getPickupList() {
        return Single.fromCallable(() -> queryAddresses(AddressType.PICKUP));
    }

    @Override
    public Single<List<AddressEntity>> getDropoffList() {
        return Single.fromCallable(() -> queryAddresses(AddressType.DROPOFF));
    }

    private List<AddressEntity> queryAddresses(AddressType type) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AddressEntity WHERE type = ?", 1);
        // The type column holds the enum ordinal, so reordering AddressType constants would make
        // stored rows read as other types.
        query.bindLong(1, type.ordinal());
        Cursor cursor = db.query(query);
        try {
            // Sized from the row count; no matching rows give an empty list, not null.
            List<AddressEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                AddressEntity entity = new AddressEntity();
                entity.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                entity.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                entity.locale = cursor.getString(cursor.getColumnIndexOrThrow("locale"));
                entity.featureName = cursor.getString(cursor.getColumnIndexOrThrow("featureName"));
                entity.addressLines = cursor.getString(cursor.getColumnIndexOrThrow("addressLines"));
                entity.thoroughfare = cursor.getString(cursor.getColumnIndexOrThrow("thoroughfare"));
                entity.subThoroughfare = cursor.getString(cursor.getColumnIndexOrThrow("subThoroughfare"));
                entity.locality = cursor.getString(cursor.getColumnIndexOrThrow("locality"));
                entity.subLocality = cursor.getString(cursor.getColumnIndexOrThrow("subLocality"));
                entity.adminArea = cursor.getString(cursor.getColumnIndexOrThrow("adminArea"));
                entity.postalCode = cursor.getString(cursor.getColumnIndexOrThrow("postalCode"));
                entity.countryCode = cursor.getString(cursor.getColumnIndexOrThrow("countryCode"));
                entity.countryName = cursor.getString(cursor.getColumnIndexOrThrow("countryName"));
                // Any non-zero int reads as true, the reverse of the 1 or 0 written on insert.
                entity.hasLatLng = cursor.getInt(cursor.getColumnIndexOrThrow("hasLatLng")) != 0;
                entity.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                entity.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                result.add(entity);
            }
            return result;
        } finally {
            // Closing in finally also returns the pooled query when getColumnIndexOrThrow throws
            // on a missing column.
            cursor.close();
            query.release();
        }
    }

    @Override
    public AutoCompleteSearchTermEntity getPickupSavedSearchTerm() {
        return querySearchTerm(AddressType.PICKUP);
    }

    @Override
    public AutoCompleteSearchTermEntity getDropoffSavedSearchTerm() {
        return querySearchTerm(AddressType.DROPOFF);
    }

    private AutoCompleteSearchTermEntity querySearchTerm(AddressType type) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM AutoCompleteSearchTermEntity WHERE type = ?", 1);
        query.bindLong(1, type.ordinal());
        Cursor cursor = db.query(query);
        try {
            // Only the first row is read, and the primary key on type allows at most one; null
            // when no term is stored for that type.
            return cursor.moveToFirst() ? new AutoCompleteSearchTermEntity(
                    cursor.getString(cursor.getColumnIndexOrThrow("searchTerm")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("type"))) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insertAll(List<AddressEntity> addresses) {
        // One transaction for the whole list, so a failure partway leaves none of the addresses
        // inserted.
        db.runInTransaction(() -> addressInsertion.insert(addresses));
    }

    @Override
    public void saveAndReplaceSearchTerm(AutoCompleteSearchTermEntity searchTerm) {
        // The REPLACE in termInsertion's statement does the replacing; the transaction wraps that
        // single write.
        db.runInTransaction(() -> termInsertion.insert(searchTerm));
    }

    @Override
    public void deleteAll() {
        delete("DELETE FROM AddressEntity", null);
    }

    @Override
    public void deleteAllSearchTerms() {
        delete("DELETE FROM AutoCompleteSearchTermEntity", null);
    }

    @Override
    public void deleteAllPickupList() {
        delete("DELETE FROM AddressEntity WHERE type = ?", AddressType.PICKUP);
    }

    @Override
    public void deleteAllDopoffList() {
        delete("DELETE FROM AddressEntity WHERE type = ?", AddressType.DROPOFF);
    }

    @Override
    public void deletePickupSearchTerm() {
        delete("DELETE FROM AutoCompleteSearchTermEntity WHERE type = ?", AddressType.PICKUP);
    }

    @Override
    public void deleteDropoffSearchTerm() {
        delete("DELETE FROM AutoCompleteSearchTermEntity WHERE type = ?", AddressType.DROPOFF);
    }

    /**
     * A null type means the statement has no placeholder, so nothing is bound; otherwise the
     * ordinal fills the single placeholder.
     */
    private void delete(String sql, AddressType type) {
        db.runInTransaction(() -> {
            SupportSQLiteStatement stmt = db.compileStatement(sql);
            try {
                if (type != null) {
                    stmt.bindLong(1, type.ordinal());
                }
                stmt.executeUpdateDelete();
            } finally {
                try {
                    // The declared IOException from close is ignored, so a failed close does not
                    // undo or hide the delete already run.
                    stmt.close();
                } catch (IOException ignored) {
                }
            }
        });
    }
}
