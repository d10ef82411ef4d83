package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** The map home's city paths (job 18): the city's service area, its pricing popup and the enjoy-the-ride texts, from the cities in places.json. */
final class CityAreas {

    private CityAreas() {
    }

    private static JsonNode city(JsonNode body) {
        for (JsonNode c : Places.list("cities")) {
            if (c.get("city_id").asLong() == body.path("city_id").asLong(-1)) {
                return c;
            }
        }
        return null;
    }

    /** One zone: a 12-cornered ring of the city's radius around its centre; no label, as it names no place (positions in it keep their addresses). */
    static JsonNode polygon(JsonNode body, ObjectNode reply) {
        ArrayNode list = reply.putArray("polygon_list");
        JsonNode c = city(body);
        if (c != null) {
            double lat = c.get("lat").asDouble(), lng = c.get("lng").asDouble(), km = c.get("radius_km").asDouble();
            ObjectNode zone = list.addObject().put("id", c.get("city_id").asLong() * 100 + 1)
                    .put("manual_whitelist_selection", false).put("show_walking_map", false);
            ArrayNode ring = zone.putArray("polygon");
            for (int i = 0; i < 12; i++) {
                double a = Math.PI * i / 6;
                ring.addObject().put("lat", lat + km / 111.32 * Math.sin(a)).put("lng", lng + km / (111.32 * Math.cos(Math.toRadians(lat))) * Math.cos(a));
            }
        }
        return reply;
    }

    /** The city's pricing popup (show method, header, message); a city without one answers none. */
    static JsonNode popup(JsonNode body, ObjectNode reply) {
        JsonNode c = city(body);
        if (c != null && c.has("pricing_popup")) {
            reply.setAll((ObjectNode) c.get("pricing_popup"));
        }
        return reply;
    }

    /** The in-ride texts: a greeting with the rider's first name and an invitation to ride in the city. */
    static JsonNode enjoyRide(String firstName, JsonNode body, ObjectNode reply) {
        JsonNode c = city(body);
        reply.put("spread_the_love_header", "Enjoy your ride" + (firstName == null ? "" : ", " + firstName) + "!");
        reply.put("spread_the_love_sub_header", "Invite friends to ride" + (c == null ? "" : " in " + c.get("city_name").asText()) + " and you both get a free ride.");
        return reply.put("buy_more_ride_credit_header", "Top up your ride credit");
    }
}
