/*
 * Adds nothing to DropoffMarkerClickEvent, so an instance carries no data; only its type differs.
 */
package via.rider.eventbus.event;

public class BackgroundInitTask extends DropoffMarkerClickEvent {
}
