package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's prescheduled rides, kept per rider. Timeslots: half-hour slots from the
 * next full half hour for three days. A booking (pickup time and places, or the series' group
 * start time and ride search descriptor) makes a series; with "repeat_type" D or W and
 * "repeat_until" (seconds) the series holds a ride each day or week up to that time, else one
 * ride. Edits move a ride (or every ride of its series by the same amount) to the new slot; a
 * cancel drops a ride (or its series). A time that is not an offered slot start is refused.
 */
final class Journeys {
    static final long SLOT_SEC = 1800;
    static final int SLOTS = 3 * 48;

    private final Map<Long, List<ObjectNode>> mSeries = new HashMap<>();
    private final Map<Long, List<ObjectNode>> mRides = new HashMap<>();
    private long mNextId = 5001;

    static long firstSlot() {
        long now = System.currentTimeMillis() / 1000;
        return (now / SLOT_SEC + 1) * SLOT_SEC;
    }

    JsonNode timeslots(ObjectNode reply) {
        reply.put("prescheduled_selector_header", "Pick a pickup time");
        reply.put("prescheduled_selector_call_to_action", "Schedule a ride");
        reply.put("prescheduled_selection_button_text", "Set pickup time");
        reply.put("timeslot_format_type", "START_TIME");
        reply.put("timeslot_duration_sec", SLOT_SEC);
        ArrayNode slots = reply.putArray("timeslot_opening_ts");
        for (int i = 0; i < SLOTS; i++) {
            slots.add(firstSlot() + i * SLOT_SEC);
        }
        ArrayNode types = reply.putArray("series_types");
        types.addObject().put("type", "OT").put("title", "Just once");
        types.addObject().put("type", "D").put("title", "Every day");
        types.addObject().put("type", "W").put("title", "Every week");
        return reply;
    }

    private static void checkSlot(long time) throws JsonServer.Failure {
        long first = firstSlot();
        if (time < first || time >= first + SLOTS * SLOT_SEC || (time - first) % SLOT_SEC != 0) {
            throw new JsonServer.Failure(400, JsonServer.error("PrescheduledRideTimeslotError", "This pickup time is no longer available."));
        }
    }

    private static ObjectNode stop(JsonNode location) {
        ObjectNode stop = Places.JSON.createObjectNode();
        stop.set("latlng", location.path("latlng"));
        stop.put("description", location.path("description").asText(""));
        return stop;
    }

    synchronized JsonNode book(long rider, JsonNode body, ObjectNode reply) throws JsonServer.Failure {
        JsonNode trip = body.path("ride_search_descriptor");
        long time = body.path("pickup").path("time").asLong(body.path("group_metadata").path("start_time").asLong(-1));
        checkSlot(time);
        String repeat = body.path("repeat_type").asText("OT");
        long step = "D".equals(repeat) ? 86400 : "W".equals(repeat) ? 7 * 86400 : 0;
        long until = step == 0 ? time : body.path("repeat_until").asLong(time);
        ObjectNode series = Places.JSON.createObjectNode();
        series.put("id", mNextId++);
        ObjectNode details = series.putObject("prescheduled_recurring_series_details");
        details.set("origin", stop(trip.has("pickup") ? trip.path("pickup") : body.path("pickup").path("location")));
        details.set("destination", stop(trip.has("dropoff") ? trip.path("dropoff") : body.path("dropoff").path("location")));
        details.put("is_single_ride", step == 0);
        int count = 0;
        for (long t = time; t <= until; t += step) {
            ObjectNode ride = Places.JSON.createObjectNode();
            ride.put("id", mNextId++);
            ride.put("series_id", series.get("id").asLong());
            ride.putObject("prescheduled_recurring_series_ride_details").put("opening_time_slots_ts", t)
                    .put("closing_time_slots_ts", t + SLOT_SEC).put("timeslot_method", "depart_at");
            mRides.computeIfAbsent(rider, k -> new ArrayList<>()).add(ride);
            count++;
            if (step == 0) {
                break;
            }
        }
        series.put("rides_number", count);
        mSeries.computeIfAbsent(rider, k -> new ArrayList<>()).add(series);
        return booked(rider, series, reply, time);
    }

    private JsonNode booked(long rider, ObjectNode series, ObjectNode reply, long time) {
        reply.put("confirmation_type", "CONFIRMED");
        reply.set("prescheduled_recurring_series", series);
        reply.set("prescheduled_recurring_series_rides", ridesOf(rider, series.get("id").asLong()));
        reply.put("pickup_start_timestamp", time);
        reply.put("pickup_end_timestamp", time + SLOT_SEC);
        return reply;
    }

    private ArrayNode ridesOf(long rider, long seriesId) {
        ArrayNode out = Places.JSON.createArrayNode();
        for (ObjectNode ride : mRides.getOrDefault(rider, new ArrayList<>())) {
            if (ride.get("series_id").asLong() == seriesId) {
                out.add(ride);
            }
        }
        return out;
    }

    synchronized JsonNode list(long rider, ObjectNode reply) {
        reply.set("prescheduled_recurring_series", Places.JSON.valueToTree(mSeries.getOrDefault(rider, new ArrayList<>())));
        reply.set("prescheduled_recurring_series_rides", Places.JSON.valueToTree(mRides.getOrDefault(rider, new ArrayList<>())));
        return reply;
    }

    private ObjectNode find(List<ObjectNode> items, long id) throws JsonServer.Failure {
        for (ObjectNode item : items) {
            if (item.get("id").asLong() == id) {
                return item;
            }
        }
        throw new JsonServer.Failure(400, JsonServer.error("PrescheduledRideStatusError", "This ride is no longer scheduled."));
    }

    synchronized JsonNode edit(long rider, JsonNode body, ObjectNode reply) throws JsonServer.Failure {
        ObjectNode ride = find(mRides.getOrDefault(rider, new ArrayList<>()), body.path("ride").path("id").asLong(-1));
        long time = body.path("ride").path("prescheduled_recurring_series_ride_details").path("opening_time_slots_ts").asLong(-1);
        checkSlot(time);
        long seriesId = ride.get("series_id").asLong();
        long delta = time - ride.path("prescheduled_recurring_series_ride_details").path("opening_time_slots_ts").asLong();
        for (JsonNode other : ridesOf(rider, seriesId)) {
            if (other == ride || body.path("edit_series").asBoolean(false)) {
                ObjectNode details = (ObjectNode) other.get("prescheduled_recurring_series_ride_details");
                long start = details.get("opening_time_slots_ts").asLong() + delta;
                details.put("opening_time_slots_ts", start).put("closing_time_slots_ts", start + SLOT_SEC);
            }
        }
        return booked(rider, find(mSeries.get(rider), seriesId), reply, time);
    }

    synchronized JsonNode cancel(long rider, JsonNode body, ObjectNode reply) throws JsonServer.Failure {
        List<ObjectNode> rides = mRides.getOrDefault(rider, new ArrayList<>());
        ObjectNode ride = find(rides, body.path("ride_id").asLong(-1));
        long seriesId = ride.get("series_id").asLong();
        boolean wholeSeries = body.path("cancel_series").asBoolean(false);
        rides.removeIf(r -> r == ride || (wholeSeries && r.get("series_id").asLong() == seriesId));
        ObjectNode series = find(mSeries.get(rider), seriesId);
        int left = ridesOf(rider, seriesId).size();
        if (left == 0) {
            mSeries.get(rider).remove(series);
        } else {
            series.put("rides_number", left);
        }
        return reply.put("cancelled", true);
    }
}
