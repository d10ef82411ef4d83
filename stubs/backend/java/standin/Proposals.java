package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend stand-in's ride proposals, kept per rider. Both ends of the trip must lie in a city
 * the stand-in serves, else the request is refused. The rule for a trip of d km (straight line)
 * and p passengers: a shared ride costs (300 + 120 d) cents, half of that again per extra
 * passenger, pickup in 4 min; a private ride costs twice the shared price, pickup in 6 min; a
 * shared taxi (only when the client shows taxis) costs 1.5 times, pickup in 8 min. The dropoff
 * comes d / 0.4 min (24 km/h) after the pickup; ETAs are epoch seconds, counted from the trip's
 * departure_time when it has one, else from now. Prices are in the currency of the pickup's city. Accepting a proposal books it
 * as the rider's ride in progress ({@link Rides}: its id, pickup, dropoff, cost and the passenger count it was priced for), which the
 * rider's heartbeat then reports as ACCEPTED and moves on by the time rule.
 */
final class Proposals {
    private final Map<Long, Map<Long, ObjectNode>> mOffered = new HashMap<>();
    private long mNextId = 7001;

    private static boolean served(JsonNode latlng) {
        return Places.cityAt(latlng) != null;
    }

    private ObjectNode proposal(long rider, String supplier, long cents, String currency, int passengers, long start, double pickupMin, double rideMin, JsonNode from, JsonNode to) {
        ObjectNode entry = Places.JSON.createObjectNode();
        ObjectNode proposal = entry.putObject("proposal");
        long id = mNextId++;
        proposal.put("proposal_id", id).put("proposal_type", "IMMEDIATE").put("ride_supplier", supplier).put("passengers_count", passengers);
        ObjectNode info = proposal.putObject("ride_info");
        info.put("id", id).put("rider_id", rider).put("ride_cost", cents).put("original_price", cents).put("passengers_count", passengers);
        stop(info.putObject("pickup"), from, start, pickupMin);
        stop(info.putObject("dropoff"), to, start, pickupMin + rideMin);
        entry.put("ride_supplier", supplier).put("currency", currency);
        mOffered.computeIfAbsent(rider, k -> new HashMap<>()).put(id, proposal);
        return entry;
    }

    private static void stop(ObjectNode stop, JsonNode latlng, long start, double minutes) {
        stop.putObject("location").set("latlng", latlng);
        stop.put("eta_time", start + Math.round(minutes * 60)).put("eta_description", Math.round(minutes) + " min").put("internal_eta", Math.round(minutes * 60));
    }

    synchronized JsonNode get(long rider, JsonNode body, ObjectNode reply) throws JsonServer.Failure {
        JsonNode trip = body.path("trip");
        JsonNode from = trip.path("origin"), to = trip.path("destination");
        if (!from.has("lat") || !to.has("lat")) {
            throw new JsonServer.Failure(400, JsonServer.error("OriginInvalid", "A pickup and a dropoff are needed."));
        }
        if (!served(from) || !served(to)) {
            throw new JsonServer.Failure(400, JsonServer.error("ServiceInactiveError", "This trip is outside the service area."));
        }
        double km = Places.distance(from.get("lat").asDouble(), from.get("lng").asDouble(), to.get("lat").asDouble(), to.get("lng").asDouble()) / 1000;
        int passengers = Math.max(1, trip.path("passengers_count").asInt(1));
        long shared = Math.round((300 + 120 * km) * (1 + 0.5 * (passengers - 1)));
        double rideMin = km / 0.4;
        long start = trip.path("departure_time").asLong(System.currentTimeMillis() / 1000);
        String currency = Places.cityAt(from).get("currency").asText();
        ArrayNode list = reply.putArray("proposals");
        list.add(proposal(rider, "VIA", shared, currency, passengers, start, 4, rideMin, from, to));
        list.add(proposal(rider, "VIA_PRIVATE", 2 * shared, currency, passengers, start, 6, rideMin, from, to));
        if (body.path("supports_taxi").asBoolean(false)) {
            list.add(proposal(rider, "SHARED_TAXI", Math.round(1.5 * shared), currency, passengers, start, 8, rideMin, from, to));
        }
        reply.set("proposal", list.get(0).get("proposal"));
        return reply.put("currency_code", currency);
    }

    synchronized JsonNode accept(long rider, JsonNode body, ObjectNode reply, Rides rides) throws JsonServer.Failure {
        ObjectNode proposal = mOffered.getOrDefault(rider, new HashMap<>()).get(body.path("product_id").asLong(-1));
        if (proposal == null) {
            throw new JsonServer.Failure(400, JsonServer.error("ProposalAcceptanceRefused", "This proposal is no longer available."));
        }
        mOffered.remove(rider);
        ObjectNode ride = Places.JSON.createObjectNode();
        ride.put("ride_id", proposal.get("proposal_id").asLong()).put("ride_status", "ACCEPTED");
        JsonNode info = ride.set("ride_info", proposal.get("ride_info")).get("ride_info");
        rides.book(rider, proposal.get("proposal_id").asLong(), info.path("pickup").path("location").get("latlng"),
                info.path("dropoff").path("location").get("latlng"), info.get("ride_cost").asLong(), proposal.get("passengers_count").asInt());
        reply.set("ride_details", ride);
        return reply.put("ride_supplier", proposal.get("ride_supplier").asText());
    }

    /** The rider lets the offered proposals go. */
    synchronized JsonNode cancel(long rider, ObjectNode reply) {
        mOffered.remove(rider);
        return reply;
    }

    /** Whether the rider was offered the proposal and may still accept it. */
    synchronized boolean offered(long rider, long proposalId) {
        return mOffered.getOrDefault(rider, new HashMap<>()).containsKey(proposalId);
    }
}
