package via.rider.eventbus.event;

/** Posted when the messages of the in-app inbox changed. */
public class InboxUpdatedEvent {
}
