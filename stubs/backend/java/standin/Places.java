package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in data: the cities and places shipped in standin/places.json, with distance helpers.
 */
public final class Places {

    public static final ObjectMapper JSON = new ObjectMapper();
    public static final JsonNode DATA = load();

    private Places() {
    }

    private static JsonNode load() {
        try (InputStream in = Places.class.getResourceAsStream("/standin/places.json")) {
            return JSON.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<JsonNode> list(String key) {
        List<JsonNode> out = new ArrayList<>();
        DATA.get(key).forEach(out::add);
        return out;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double distance(JsonNode place, double lat, double lng) {
        return distance(place.get("lat").asDouble(), place.get("lng").asDouble(), lat, lng);
    }
}
