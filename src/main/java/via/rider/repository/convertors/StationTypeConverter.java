package via.rider.repository.convertors;

import androidx.room.TypeConverter;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.poi.PoiType;

/**
 * Stores a POI's station type as an int: 0 for none, otherwise the type's place among the types
 * met since the app started, counted from 1.
 */
public final class StationTypeConverter {

    private static final List<PoiType> TYPES = new ArrayList<>();

    private StationTypeConverter() {
    }

    @TypeConverter
    public static PoiType toStation(int value) {
        synchronized (TYPES) {
            return value > 0 && value <= TYPES.size() ? TYPES.get(value - 1) : null;
        }
    }

    @TypeConverter
    public static int toInt(PoiType type) {
        if (type == null) {
            return 0;
        }
        synchronized (TYPES) {
            int index = TYPES.indexOf(type);
            if (index < 0) {
                TYPES.add(type);
                index = TYPES.size() - 1;
            }
            return index + 1;
        }
    }
}
