/*
 * Adds nothing to ProposalTimerFinishedEvent; an instance carries no data, only its type.
 */
package via.rider.eventbus.event;

public class CountdownFinishedEvent extends ProposalTimerFinishedEvent {
}
