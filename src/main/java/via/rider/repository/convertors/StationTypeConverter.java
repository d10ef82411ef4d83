package via.rider.repository.convertors;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.TypeConverter;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.poi.PoiType;

/**
 * Stores a POI's station type as an int: 0 for none, otherwise the type's place among the types
 * met so far, counted from 1. The types are kept as JSON in the preferences, so a number stored
 * before the app restarts still reads as its type.
 */
public final class StationTypeConverter {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final String TYPES_KEY = "via.rider.repository.convertors.STATION_TYPES";
    private static final List<PoiType> TYPES = new ArrayList<>();
    /** Each type of TYPES as JSON, at the same place; a type equal in JSON gets the same number. */
    private static final List<String> STORED = new ArrayList<>();
    private static boolean loaded;

    private StationTypeConverter() {
    }

    @TypeConverter
    public static PoiType toStation(int value) {
        if (value <= 0) {
            return null; // no type stored, so the types aren't read
        }
        synchronized (TYPES) {
            load();
            return value <= TYPES.size() ? TYPES.get(value - 1) : null;
        }
    }

    @TypeConverter
    public static int toInt(PoiType type) {
        if (type == null) {
            return 0;
        }
        synchronized (TYPES) {
            load();
            int index = TYPES.indexOf(type);
            if (index < 0) {
                try {
                    String json = MAPPER.writeValueAsString(type);
                    index = STORED.indexOf(json);
                    if (index < 0) {
                        TYPES.add(type);
                        STORED.add(json);
                        preferences().edit().putString(TYPES_KEY, MAPPER.writeValueAsString(STORED)).apply();
                        index = TYPES.size() - 1;
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return index + 1;
        }
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        String json = preferences().getString(TYPES_KEY, null);
        if (json == null) {
            return;
        }
        try {
            for (String type : MAPPER.readValue(json, String[].class)) {
                TYPES.add(MAPPER.readValue(type, PoiType.class));
                STORED.add(type);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences preferences() {
        return ViaRiderApplication.getInstance().getSharedPreferences("via.rider.repository.convertors.STATION_TYPE_PREFS", Context.MODE_PRIVATE);
    }
}
