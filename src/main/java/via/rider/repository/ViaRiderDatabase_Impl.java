/*
 * Builds the SQLite open helper for ViaRiderDatabase: on first open it creates the three tables
 * and writes the identity hash into Room's master table. Each open passes the connection to
 * RoomDatabase and starts its invalidation tracker over the same table names. clearAllTables
 * empties every table in one transaction and then reclaims space. Each DAO getter builds its
 * implementation once, on first call, and returns that same object after.
 */
package via.rider.repository;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import via.rider.repository.dao.AddressDao;
import via.rider.repository.dao.AddressDao_Impl;
import via.rider.repository.dao.PoiDao;
import via.rider.repository.dao.PoiDao_Impl;

/** The tables of ViaRiderDatabase; Room finds this class by its name. */
public final class ViaRiderDatabase_Impl extends ViaRiderDatabase {

    /**
     * One list of table names shared by the drop, clear and invalidation steps; a new entity needs
     * its name here as well as its statement in CREATE.
     */
    private static final String[] TABLES = {"PoiEntity", "AddressEntity", "AutoCompleteSearchTermEntity"};
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS `PoiEntity` (`title` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, "
                    + "`description` TEXT, `shortDescription` TEXT, `poiId` TEXT NOT NULL, `detailedIdentifier` TEXT, "
                    + "`mPoiType` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, `isOnMap` INTEGER NOT NULL, "
                    + "`isManuallySelected` INTEGER NOT NULL, `mainColor` TEXT, `secondaryColor` TEXT, `linkTitle` TEXT, "
                    + "`linkUrl` TEXT, `walkingTimeToWlp` INTEGER NOT NULL, `actionOnDropoffTap` TEXT, PRIMARY KEY(`poiId`))",
            "CREATE TABLE IF NOT EXISTS `AddressEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, "
                    + "`locale` TEXT, `featureName` TEXT, `addressLines` TEXT, `thoroughfare` TEXT, `subThoroughfare` TEXT, "
                    + "`locality` TEXT, `subLocality` TEXT, `adminArea` TEXT, `postalCode` TEXT, `countryCode` TEXT, "
                    + "`countryName` TEXT, `hasLatLng` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `AutoCompleteSearchTermEntity` (`searchTerm` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`type`))"};
    /**
     * Passed as both the identity hash and the legacy hash, and written into the master table, so
     * Room compares a stored database against this one value.
     */
    private static final String IDENTITY_HASH = "6c1f0b1e8a2d4c53b9e07f3a41d2c8e5";

    private volatile PoiDao poiDao;
    private volatile AddressDao addressDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version handed to Room and matches the version declared on
        // ViaRiderDatabase.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                for (String sql : CREATE) {
                    db.execSQL(sql);
                }
                // The master table and its row record which schema created the file, so a later
                // open can check the stored hash.
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Room calls this when it discards the old schema, before createAllTables builds
                // the tables again.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The connection is stored before the tracker starts, since the tracker works on
                // this open database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The schema is reported as valid without any table being checked.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, IDENTITY_HASH, IDENTITY_HASH))
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no views and no shadow tables, so only the names in TABLES are
        // tracked.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Row deletion blocks, so a call from the main thread throws instead.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The checkpoint runs after the transaction ends so the write-ahead log is copied back
            // into the file; VACUUM cannot run inside a transaction, hence the check.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public PoiDao getPoiDao() {
        // Double-checked locking: the volatile field makes the finished DAO visible to other
        // threads, and the second check inside the lock stops two threads from each creating one.
        if (poiDao == null) {
            synchronized (this) {
                if (poiDao == null) {
                    poiDao = new PoiDao_Impl(this);
                }
            }
        }
        return poiDao;
    }

    @Override
    public AddressDao getAddressDao() {
        if (addressDao == null) {
            synchronized (this) {
                if (addressDao == null) {
                    addressDao = new AddressDao_Impl(this);
                }
            }
        }
        return addressDao;
    }
}
