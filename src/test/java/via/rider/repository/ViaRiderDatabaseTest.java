/*
 * Writes a POI, a dropoff address and two dropoff search terms through the Room DAOs, closes the
 * database, reopens the same file and checks what the queries return. It shows that the queries
 * filter: a favorite POI appears in the favorite list but not the map list, and dropoff data never
 * shows in the pickup queries. After two saves for the same type, the saved term reads back as the
 * later one.
 */
package via.rider.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Address;

import androidx.room.Room;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import via.rider.model.AddressType;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;
import via.rider.repository.entities.PoiEntity;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViaRiderDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every call builds a Room database on the same file name, "test.db", so what was written
     * before close is read back after the next open. allowMainThreadQueries lets the DAO calls run
     * on the test thread, which Room otherwise rejects.
     */
    private ViaRiderDatabase open() {
        return Room.databaseBuilder(context, ViaRiderDatabase.class, "test.db").allowMainThreadQueries().build();
    }

    @Test
    public void poisAndSearchesOutliveARestartPerAddressType() {
        ViaRiderDatabase db = open();
        PoiEntity poi = new PoiEntity();
        poi.setPoiId("stop-1");
        poi.setTitle("Main St");
        poi.setLatitude(40.5);
        poi.setFavorite(true);
        // Only the id, title, latitude and favorite flag are set; every other field keeps its
        // default.
        db.getPoiDao().insert(poi);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St");
        address.setLatitude(40.5);
        address.setLongitude(-73.9);
        // The entity is built from an android Address and read back later through toAddress, which
        // must restore both the address line and the coordinates.
        db.getAddressDao().insertAll(Collections.singletonList(new AddressEntity(address, AddressType.DROPOFF)));
        // Search terms are keyed by the AddressType ordinal, so both saves target the dropoff
        // slot; "main" is saved last.
        db.getAddressDao().saveAndReplaceSearchTerm(new AutoCompleteSearchTermEntity("ma", AddressType.DROPOFF.ordinal()));
        db.getAddressDao().saveAndReplaceSearchTerm(new AutoCompleteSearchTermEntity("main", AddressType.DROPOFF.ordinal()));
        db.close();

        db = open();
        PoiEntity read = db.getPoiDao().getPoiById("stop-1");
        assertEquals("Main St", read.getTitle());
        assertTrue(read.isFavorite());
        assertEquals(1, db.getPoiDao().getFavoritePoiList().size());
        // Being a favorite is not enough for this POI to appear in the map list.
        assertTrue(db.getPoiDao().getMapPoiList().isEmpty());
        List<AddressEntity> dropoffs = db.getAddressDao().getDropoffList().blockingGet();
        assertEquals("1 Main St", dropoffs.get(0).toAddress().getAddressLine(0));
        // With a delta of 0, the longitude must come back as exactly -73.9.
        assertEquals(-73.9, dropoffs.get(0).toAddress().getLongitude(), 0);
        assertTrue(db.getAddressDao().getPickupList().blockingGet().isEmpty());
        assertEquals("main", db.getAddressDao().getDropoffSavedSearchTerm().getSearchTerm());
        // No pickup term was saved, so the query returns null rather than an empty entity.
        assertNull(db.getAddressDao().getPickupSavedSearchTerm());
        db.getAddressDao().deleteAllDopoffList();
        // After the delete, the dropoff list is empty.
        assertTrue(db.getAddressDao().getDropoffList().blockingGet().isEmpty());
        db.close();
    }
}
