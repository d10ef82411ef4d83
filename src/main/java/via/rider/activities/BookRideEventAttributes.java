package via.rider.activities;

import java.util.HashMap;

/**
 * Attributes of the BookRide event: the booking type ("prebook" or "on_demand") and the proposal.
 */
class BookRideEventAttributes extends HashMap<String, String> {
    final MapActivity activity;

    BookRideEventAttributes(MapActivity activity, String bookingType) {
        this.activity = activity;
        put("booking_type", bookingType);
        put("proposal_id", String.valueOf(activity.proposalId));
    }
}
