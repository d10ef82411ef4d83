/*
 * Adds nothing to the empty ShowSchedulerEvent, so it carries no data.
 */
package via.rider.eventbus.event;

public class ScheduleRequestEvent extends ShowSchedulerEvent {
}
