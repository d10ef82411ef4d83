/*
 * Checked exception raised when a provider cannot handle the requested payment method.
 */
package via.rider.model.payments;

public class PaymentMethodNotSupportedException extends Exception {
}
