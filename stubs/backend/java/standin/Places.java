package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in data: the cities (each with its currency) and places shipped in standin/places.json, with distance and money helpers.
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

    /** The city listed under this id; null for none. */
    public static JsonNode city(long id) {
        for (JsonNode c : list("cities")) {
            if (c.get("city_id").asLong() == id) {
                return c;
            }
        }
        return null;
    }

    /** The city whose radius holds the position ({@code lat}, {@code lng}); null outside every city. */
    public static JsonNode cityAt(JsonNode latlng) {
        for (JsonNode c : list("cities")) {
            if (distance(c, latlng.path("lat").asDouble(), latlng.path("lng").asDouble()) <= c.get("radius_km").asDouble() * 1000) {
                return c;
            }
        }
        return null;
    }

    /** The symbol of the currency (a city's {@code currency}) as en-US writes it: "£" for GBP, "$" for USD. */
    public static String symbol(String currency) {
        return java.util.Currency.getInstance(currency).getSymbol(java.util.Locale.US);
    }

    /** An amount in cents written in the currency, e.g. "£4.50", "$4.50". */
    public static String money(long cents, String currency) {
        return symbol(currency) + String.format(java.util.Locale.US, "%d.%02d", cents / 100, cents % 100);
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
