/*
 * Adds nothing to InRideSupportButtonClickEvent, so an instance holds no data.
 */
package via.rider.eventbus.event;

public class InRideSupportClickEvent extends InRideSupportButtonClickEvent {
}
