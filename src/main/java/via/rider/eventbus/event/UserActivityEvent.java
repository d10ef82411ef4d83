/*
 * Extends the empty UserInactivityEvent without adding anything; it carries no data.
 */
package via.rider.eventbus.event;

public class UserActivityEvent extends UserInactivityEvent {
}
