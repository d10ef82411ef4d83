package via.rider.frontend.entity.payment;

/**
 * Whether signing up asks for a payment method.
 */
public enum BillingType {
    NONE, OPTIONAL, REQUIRED
}
