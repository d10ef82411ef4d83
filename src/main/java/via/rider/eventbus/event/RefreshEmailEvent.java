/*
 * Adds nothing to RefreshEmailVerificationEvent, so an instance carries no data.
 */
package via.rider.eventbus.event;

public class RefreshEmailEvent extends RefreshEmailVerificationEvent {
}
