package via.rider.repository;

import androidx.room.Room;

import via.rider.ViaRiderApplication;

/** Opens the app's database once, on first use. */
public class ViaRiderDatabaseManager {

    private static final String DATABASE_NAME = "via_rider_database";
    private static ViaRiderDatabaseManager instance;

    private final ViaRiderDatabase database;

    private ViaRiderDatabaseManager() {
        // The search terms are read on the caller's thread, so reads on the main thread are allowed.
        database = Room.databaseBuilder(ViaRiderApplication.getInstance(), ViaRiderDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    public static synchronized ViaRiderDatabaseManager getInstance() {
        if (instance == null) {
            instance = new ViaRiderDatabaseManager();
        }
        return instance;
    }

    public ViaRiderDatabase getDatabase() {
        return database;
    }
}
