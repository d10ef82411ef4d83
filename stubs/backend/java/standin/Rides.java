package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's booked rides (one per rider: an accepted proposal) and what a rider does in them. The time rule,
 * in minutes of the stand-in's clock (real time plus {@link #shift}) since booking: a driver is
 * assigned at once with the van 4 min from the pickup, one minute nearer each minute (it drives in a
 * straight line from a start point 0.02 degrees north-east of the pickup); from minute 4
 * the van is at the pickup (arriving); aboard, it moves on towards the dropoff. The rider boards through the board path once the van is at
 * most 2 min away, or the driver boards them at minute 6. The ride is completed 10 min after boarding:
 * the heartbeat then carries no ride but asks for feedback on it. Price for p passengers: the base
 * price, half of it again per extra passenger; an update or an estimate keeps the new count pending,
 * announcing its price with confirm and dismiss buttons, for confirmed (taken), dismissed (dropped) or rebook (a new ride with it). Cancelling is free for 2 min after booking and costs
 * 2.00 after (prices in the currency of the pickup's city); the next heartbeat reports the ride cancelled, later ones carry no ride. The newsfeed shows in the ride when the rider's settings say so.
 */
final class Rides {
    static final long FEE_CENTS = 200;

    static final class Ride {
        long id, bookedAt, boardedAt = -1, baseCents, cancelFee = -1;
        int passengers = 1, pendingPassengers;
        JsonNode from, to;
        String currency;
        boolean driverCallRequested;
    }

    private final Map<Long, Ride> mRides = new HashMap<>();
    private final Map<Long, Ride> mEnded = new HashMap<>();
    private final Map<Long, Boolean> mNewsfeed = new HashMap<>();
    private final List<Ride> mCancelled = new ArrayList<>();
    private final Map<Long, Ride> mCancelNotice = new HashMap<>();
    private long mShift, mNextId = 9001;

    private long now() {
        return System.currentTimeMillis() + mShift;
    }

    private double minutes(long since) {
        return (now() - since) / 60000.0;
    }

    synchronized void shift(double minutes) {
        mShift += Math.round(minutes * 60000);
    }

    /** Books the ride (an accepted proposal's id, ends, cost and passengers) for the rider. */
    synchronized long book(long rider, long id, JsonNode from, JsonNode to, long costCents, int passengers) {
        Ride r = new Ride();
        r.id = id;
        r.bookedAt = now();
        r.from = from;
        r.to = to;
        r.currency = Places.cityAt(from).get("currency").asText();
        r.passengers = passengers;
        r.baseCents = Math.round(costCents / (1 + 0.5 * (passengers - 1)));
        mRides.put(rider, r);
        return r.id;
    }

    synchronized void setNewsfeed(long rider, boolean on) {
        mNewsfeed.put(rider, on);
    }

    private static long price(Ride r, int passengers) {
        return Math.round(r.baseCents * (1 + 0.5 * (passengers - 1)));
    }

    /** The ride, boarded by the driver at minute 6 and completed (moved to the ended ones) 10 min after boarding. */
    private Ride current(long rider) {
        Ride r = mRides.get(rider);
        if (r != null && r.boardedAt < 0 && minutes(r.bookedAt) >= 6) {
            r.boardedAt = r.bookedAt + 6 * 60000;
        }
        if (r != null && r.boardedAt >= 0 && minutes(r.boardedAt) >= 10) {
            mRides.remove(rider);
            mEnded.put(rider, r);
            r = null;
        }
        return r;
    }

    private Ride ride(long rider) throws JsonServer.Failure {
        Ride r = current(rider);
        if (r == null) {
            throw new JsonServer.Failure(400, JsonServer.error("RideStatusError", "You have no ride in progress."));
        }
        return r;
    }

    /** Adds the rider's ride (or the completed ride to rate) and the newsfeed config to a heartbeat reply. */
    synchronized boolean heartbeat(long rider, ObjectNode reply) {
        Ride r = current(rider);
        Ride ended = mEnded.get(rider), cancelled = mCancelNotice.remove(rider);
        if (r == null && cancelled != null) {
            details(rider, cancelled, "CANCELLED", reply);
            return true;
        }
        if (r == null) {
            if (ended != null) {
                reply.put("feedback_ride", ended.id);
            }
            return ended != null;
        }
        double dropoffMin = details(rider, r, r.boardedAt >= 0 ? "BOARDED" : "ACCEPTED", reply);
        reply.put("ride_supplier", "VIA").putObject("passenger_count_change_info").put("passenger_count_change_enabled", r.boardedAt < 0);
        if (r.boardedAt >= 0 && mNewsfeed.getOrDefault(rider, false)) {
            reply.putObject("taboola_newsfeed_config").put("show_taboola_newsfeed", true).put("dropoff_header", "Arriving in " + Math.round(dropoffMin) + " min")
                    .put("dropoff_sub_header", "Enjoy your ride").put("is_approaching_dropoff", dropoffMin <= 2);
        }
        return true;
    }

    /** The ride's details in the reply; returns the minutes to the dropoff. */
    private double details(long rider, Ride r, String status, ObjectNode reply) {
        boolean boarded = r.boardedAt >= 0;
        double pickupMin = Math.max(0, 4 - minutes(r.bookedAt)), dropoffMin = boarded ? 10 - minutes(r.boardedAt) : pickupMin + 10;
        ObjectNode ride = reply.putObject("current_ride_details").put("ride_id", r.id).put("ride_status", status)
                .put("show_masked_phone", true).put("van_is_here_notification_ts", !boarded && pickupMin == 0 ? now() / 1000 : 0);
        ObjectNode info = ride.putObject("ride_info").put("id", r.id).put("rider_id", rider).put("driver_id", 501).put("van_id", 601)
                .put("ride_cost", price(r, r.passengers)).put("original_price", price(r, r.passengers)).put("show_tipping", boarded)
                .put("passengers_count", r.passengers);
        info.putObject("driver_info").put("name", "Sam");
        double part = boarded ? minutes(r.boardedAt) / 10 : 1 - pickupMin / 4;
        JsonNode start = boarded ? r.from : Places.JSON.createObjectNode().put("lat", r.from.path("lat").asDouble() + 0.02).put("lng", r.from.path("lng").asDouble() + 0.02);
        JsonNode end = boarded ? r.to : r.from;
        info.putObject("van_info").put("id", 601).putObject("current_location").putObject("latlng")
                .put("lat", between(start, end, "lat", part)).put("lng", between(start, end, "lng", part));
        info.putObject("origin").set("latlng", r.from);
        info.putObject("destination").set("latlng", r.to);
        stop(info.putObject("pickup"), r.from, pickupMin);
        stop(info.putObject("dropoff"), r.to, dropoffMin);
        return dropoffMin;
    }

    private static double between(JsonNode from, JsonNode to, String axis, double part) {
        double a = from.path(axis).asDouble();
        return a + (to.path(axis).asDouble() - a) * Math.min(1, part);
    }

    private void stop(ObjectNode stop, JsonNode latlng, double minutes) {
        stop.putObject("location").set("latlng", latlng);
        stop.put("eta_time", Math.round(minutes * 60)).put("eta_description", minutes == 0 ? "Now" : Math.round(Math.ceil(minutes)) + " min")
                .put("internal_eta", now() / 1000 + Math.round(minutes * 60));
    }

    synchronized JsonNode board(long rider, ObjectNode reply) throws JsonServer.Failure {
        Ride r = ride(rider);
        if (r.boardedAt < 0 && minutes(r.bookedAt) < 2) {
            throw new JsonServer.Failure(400, JsonServer.error("RideStatusError", "Your van is not there yet."));
        }
        r.boardedAt = r.boardedAt < 0 ? now() : r.boardedAt;
        return reply;
    }

    /** Quotes the price for the new count (an announcement) and keeps the count pending; at most 4 passengers fit. */
    synchronized JsonNode estimate(long rider, JsonNode body, ObjectNode reply) throws JsonServer.Failure {
        Ride r = ride(rider);
        int count = body.path("passenger_count").asInt(r.passengers);
        r.pendingPassengers = count;
        reply.put("success", count <= 4).set("announcement", priceNotice(r, count));
        return reply;
    }

    private static ObjectNode priceNotice(Ride r, int count) {
        ObjectNode notice = Places.JSON.createObjectNode().put("title", count + (count == 1 ? " passenger" : " passengers"))
                .put("body", count <= 4 ? "The new price is " + Places.money(price(r, count), r.currency) + "." : "A van takes at most 4 passengers: book a new ride.");
        ArrayNode buttons = notice.putArray("buttons");
        if (count <= 4) {
            buttons.add(Places.JSON.createObjectNode().put("label", "Confirm").put("action", "CONFIRM"));
        }
        buttons.add(Places.JSON.createObjectNode().put("label", count <= 4 ? "Keep " + r.passengers : "OK").put("action", "DISMISS"));
        return notice;
    }

    /** Keeps the count pending when it fits, with the new price as an announcement. */
    synchronized JsonNode update(long rider, JsonNode body, ObjectNode reply) throws JsonServer.Failure {
        Ride r = ride(rider);
        int count = body.path("new_passenger_count").asInt(r.passengers);
        r.pendingPassengers = count <= 4 ? count : 0;
        return reply.put("success", true).put("possible", count <= 4).put("new_count", count <= 4 ? count : r.passengers).set("announcement", priceNotice(r, count));
    }

    synchronized JsonNode confirm(long rider, ObjectNode reply) throws JsonServer.Failure {
        Ride r = ride(rider);
        if (r.pendingPassengers > 0 && r.pendingPassengers <= 4) {
            r.passengers = r.pendingPassengers;
        }
        r.pendingPassengers = 0;
        return reply;
    }

    synchronized JsonNode dismiss(long rider, ObjectNode reply) throws JsonServer.Failure {
        ride(rider).pendingPassengers = 0;
        return reply;
    }

    /** Cancels the ride and books a new one, at once, for the pending count. */
    synchronized JsonNode rebook(long rider, ObjectNode reply) throws JsonServer.Failure {
        Ride r = ride(rider);
        int count = r.pendingPassengers > 0 ? r.pendingPassengers : r.passengers;
        return reply.put("ride_id", book(rider, mNextId++, r.from, r.to, price(r, count), count));
    }

    synchronized JsonNode driverCall(long rider, ObjectNode reply) throws JsonServer.Failure {
        ride(rider).driverCallRequested = true;
        return reply.put("driver_call_info", "Sam will call you in a moment.");
    }

    synchronized JsonNode maskedPhone(long rider, ObjectNode reply) throws JsonServer.Failure {
        return reply.put("masked_phone", "+4420790" + String.format("%05d", ride(rider).id % 100000));
    }

    private long fee(Ride r) {
        return minutes(r.bookedAt) < 2 ? 0 : FEE_CENTS;
    }

    synchronized JsonNode cancelFee(long rider, ObjectNode reply) throws JsonServer.Failure {
        Ride r = ride(rider);
        long fee = fee(r);
        reply.putObject("cancellation").put("fee_explanation", fee == 0 ? "" : "Cancelling now costs a fee of " + Places.money(fee, r.currency) + ".");
        return reply;
    }

    synchronized JsonNode cancel(long rider, ObjectNode reply) throws JsonServer.Failure {
        Ride r = ride(rider);
        r.cancelFee = fee(r);
        mRides.remove(rider);
        mCancelled.add(r);
        mCancelNotice.put(rider, r);
        return reply;
    }

    /** The rider's ride as the stand-in holds it: null without one. */
    synchronized Ride rideOf(long rider) {
        return current(rider);
    }

    /** The fee charged for the cancelled ride; -1 when it was not cancelled. */
    synchronized long cancelFeeOf(long rideId) {
        for (Ride r : mCancelled) {
            if (r.id == rideId) {
                return r.cancelFee;
            }
        }
        return -1;
    }

    /** Feedback for the completed ride was sent: the heartbeat no longer asks for it. */
    synchronized void rated(long rider, long rideId) {
        Ride ended = mEnded.get(rider);
        if (ended != null && ended.id == rideId) {
            mEnded.remove(rider);
        }
    }
}
