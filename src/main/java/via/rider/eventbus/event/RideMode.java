/*
 * Three constants, NONE, PU_DO and PROPOSAL, declared in that order.
 */
package via.rider.eventbus.event;

public enum RideMode {
    NONE, PU_DO, PROPOSAL
}
