package via.rider.components.payment.addpaymentmethod;

import via.rider.frontend.entity.payment.PaymentMethod;

/** Hears the rider choose a payment method (active) or leave one (not active). */
public interface AddPaymentMethodListener {
    void onPaymentMethodSelected(PaymentMethod paymentMethod, boolean isActive);
}
