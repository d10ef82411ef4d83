package via.rider.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.BackendStandIn;
import via.rider.frontend.request.PoiListRequest;
import via.rider.frontend.request2.PoiRequest;
import via.rider.repository.convertors.StationTypeConverter;
import via.rider.repository.entities.PoiEntity;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 36: the city's points of interest come from the server and are stored with their kind, which picks the map icon. */
@RunWith(RobolectricTestRunner.class)
public class PoiRepositoryTest {

    private final BackendStandIn backend = new BackendStandIn();

    /** Each test starts as a new install: the database and the type converter of an earlier test in this JVM are gone. */
    @Before
    public void newInstall() throws Exception {
        Field database = ViaRiderDatabaseManager.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        restartTypeConverter();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The type converter's static state as after the process died (reflection stands for the restart alone). */
    private static void restartTypeConverter() throws IllegalAccessException {
        for (Field field : StationTypeConverter.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            } else if (field.get(null) instanceof Collection) {
                ((Collection<?>) field.get(null)).clear();
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, false);
            }
        }
    }

    /** Stores London's POIs as the server answers them and returns them as the map's list shows them. */
    private List<PoiEntity> storeLondonPois() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        PoiRepository repository = new PoiRepository();
        List<PoiEntity> stored = new ArrayList<>();
        repository.getMapPoiListAsync().observeForever(list -> {
            stored.clear();
            stored.addAll(list);
        });

        repository.onGetPoiResponse(new PoiListRequest(new PoiRequest(null, 2L, null), r -> { }, e -> { })
                .executeSynchronously().body());
        for (int i = 0; i < 250 && stored.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return stored;
    }

    @Test
    public void cityPoisAreStoredWithTheirKind() throws Exception {
        List<PoiEntity> stored = storeLondonPois();

        assertEquals(4, stored.size()); // three landmarks and a stop
        PoiEntity bridge = null;
        for (PoiEntity poi : stored) {
            if ("ldn-tower-bridge".equals(poi.getPoiId())) {
                bridge = poi;
            }
        }
        assertEquals("Tower Bridge Rd, London SE1 2UP, UK", bridge.getDescription());
        assertEquals(R.drawable.ic_poi, bridge.getPoiType().getIconResId());
    }

    @Test
    public void storedPoisKeepTheirKindAfterTheAppRestarts() throws Exception {
        assertEquals(4, storeLondonPois().size());
        restartTypeConverter(); // the process dies and the app starts again; the database and the preferences stay

        PoiEntity bridge = new PoiRepository().getPoiById("ldn-tower-bridge");
        assertNotNull(bridge.getPoiType());
        assertEquals(R.drawable.ic_poi, bridge.getPoiType().getIconResId()); // as the map draws it
    }
}
