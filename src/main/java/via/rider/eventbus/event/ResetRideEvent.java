package via.rider.eventbus.event;

/** Posted when the ride state is reset, so screens drop what they show of the old ride. */
public class ResetRideEvent {
}
