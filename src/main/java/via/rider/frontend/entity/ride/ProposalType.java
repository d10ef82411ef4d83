/*
 * Tells an immediate proposal from a pending one by constant name.
 */
package via.rider.frontend.entity.ride;

public enum ProposalType {
    IMMEDIATE, PENDING
}
