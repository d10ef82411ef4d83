/*
 * Serves Google Maps web API paths from the place list in places.json, checking each request for a
 * key before building a Google-shaped JSON reply; forward runs a proxied URL through the same
 * routes with a key added.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the Google Maps web APIs (geocode, autocomplete, place details, walking directions,
 * snap to roads), answering from the place list in standin/places.json. Every call needs a key.
 */
public class GoogleStandIn extends JsonServer {

    private static final double WALKING_SPEED_M_S = 1.4;
    /** How far from the asked location autocomplete offers places (Google's largest bias radius). */
    private static final double NEAR_M = 50_000;

    public static void main(String[] args) throws Exception {
        System.out.println(new GoogleStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8081));
    }

    @Override
    protected Map<String, Handler> routes() {
        Map<String, Handler> r = new LinkedHashMap<>();
        r.put("/maps/api/geocode/json", (x, b, q) -> geocode(keyed(q)));
        r.put("/maps/api/place/autocomplete/json", (x, b, q) -> autocomplete(keyed(q)));
        r.put("/maps/api/place/details/json", (x, b, q) -> details(keyed(q)));
        r.put("/maps/api/directions/json", (x, b, q) -> directions(keyed(q)));
        r.put("/v1/snapToRoads", (x, b, q) -> snap(keyed(q)));
        return r;
    }

    /** Answers a Google URL that the backend's proxy path forwards (the app sends it without its key; the backend adds its own). */
    JsonNode forward(String url) throws Failure, java.io.IOException {
        java.net.URI uri = java.net.URI.create(url);
        Map<String, String> q = query(uri.getRawQuery());
        q.put("key", "backend-key");
        Handler h = routes().get(uri.getPath());
        if (h == null) {
            throw new Failure(404, error("NotFound", "No such Google API: " + uri.getPath()));
        }
        return h.handle(null, null, q);
    }

    private static Map<String, String> keyed(Map<String, String> q) throws Failure {
        // Any non-empty key passes in this stub, unlike Google, which rejects keys it does not
        // know with REQUEST_DENIED.
        if (q.getOrDefault("key", "").isEmpty()) {
            ObjectNode denied = status("REQUEST_DENIED");
            denied.put("error_message", "The provided API key is invalid.");
            throw new Failure(200, denied);
        }
        return q;
    }

    private static ObjectNode status(String status) {
        ObjectNode node = Places.JSON.createObjectNode();
        node.put("status", status);
        return node;
    }

    private static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static ObjectNode result(JsonNode place) {
        ObjectNode r = Places.JSON.createObjectNode();
        r.put("place_id", place.get("place_id").asText());
        r.put("name", place.get("name").asText());
        r.put("formatted_address", place.get("address").asText());
        r.putObject("geometry").putObject("location").put("lat", place.get("lat").asDouble()).put("lng", place.get("lng").asDouble());
        return r;
    }

    private static List<JsonNode> matching(String text) {
        String t = text.toLowerCase(Locale.ROOT).trim();
        return Places.list("places").stream()
                .filter(p -> (p.get("name").asText() + " " + p.get("address").asText()).toLowerCase(Locale.ROOT).contains(t))
                .collect(Collectors.toList());
    }

    private JsonNode geocode(Map<String, String> q) {
        List<JsonNode> found;
        if (q.containsKey("latlng")) {
            double[] at = latLng(q.get("latlng"));
            // Reverse geocoding gives at most the single nearest listed place within 5 km, where
            // Google returns several address results.
            found = Places.list("places").stream()
                    .sorted(Comparator.comparingDouble(p -> Places.distance(p, at[0], at[1])))
                    .filter(p -> Places.distance(p, at[0], at[1]) < 5000).limit(1).collect(Collectors.toList());
        } else {
            found = matching(q.getOrDefault("address", ""));
        }
        ObjectNode reply = status(found.isEmpty() ? "ZERO_RESULTS" : "OK");
        ArrayNode results = reply.putArray("results");
        found.forEach(p -> results.add(result(p)));
        return reply;
    }

    private JsonNode autocomplete(Map<String, String> q) {
        List<JsonNode> found = matching(q.getOrDefault("input", ""));
        if (q.containsKey("location")) {
            double[] at = latLng(q.get("location"));
            found.removeIf(p -> Places.distance(p, at[0], at[1]) > NEAR_M); // places near the asked location only
            found.sort(Comparator.comparingDouble(p -> Places.distance(p, at[0], at[1])));
        }
        ObjectNode reply = status(found.isEmpty() ? "ZERO_RESULTS" : "OK");
        ArrayNode predictions = reply.putArray("predictions");
        for (JsonNode p : found) {
            predictions.addObject().put("place_id", p.get("place_id").asText())
                    .put("description", p.get("name").asText() + ", " + p.get("address").asText());
        }
        return reply;
    }

    private JsonNode details(Map<String, String> q) {
        for (JsonNode p : Places.list("places")) {
            if (p.get("place_id").asText().equals(q.get("placeid"))) {
                ObjectNode reply = status("OK");
                reply.set("result", result(p));
                return reply;
            }
        }
        return status("INVALID_REQUEST");
    }

    private JsonNode directions(Map<String, String> q) {
        // The route is a straight line between the two points, with one leg and no steps, and any
        // travel mode is ignored, unlike Google, which routes along paths.
        double[] from = latLng(q.get("origin")), to = latLng(q.get("destination"));
        long metres = Math.round(Places.distance(from[0], from[1], to[0], to[1]));
        long seconds = Math.round(metres / WALKING_SPEED_M_S);
        ObjectNode reply = status("OK");
        ObjectNode route = reply.putArray("routes").addObject();
        ObjectNode leg = route.putArray("legs").addObject();
        leg.putObject("distance").put("value", metres).put("text", metres + " m");
        leg.putObject("duration").put("value", seconds).put("text", (seconds + 59) / 60 + " mins");
        leg.putObject("start_location").put("lat", from[0]).put("lng", from[1]);
        leg.putObject("end_location").put("lat", to[0]).put("lng", to[1]);
        route.putObject("overview_polyline").put("points", polyline(from, to));
        return reply;
    }

    private JsonNode snap(Map<String, String> q) {
        double[] at = latLng(q.get("path"));
        // The path snaps to the nearest listed place rather than to road geometry, as the Roads
        // API does.
        JsonNode nearest = Places.list("places").stream()
                .min(Comparator.comparingDouble(p -> Places.distance(p, at[0], at[1]))).orElseThrow();
        ObjectNode reply = Places.JSON.createObjectNode();
        ObjectNode point = reply.putArray("snappedPoints").addObject();
        point.putObject("location").put("latitude", nearest.get("lat").asDouble()).put("longitude", nearest.get("lng").asDouble());
        point.put("placeId", nearest.get("place_id").asText());
        return reply;
    }

    /** Google's encoded polyline of the given points. */
    static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
