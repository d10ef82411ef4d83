package via.rider.eventbus.event;

/** Posted when the rider shows they are still at the screen (kiosk inactivity check). */
public class UserActivityEvent {
}
