package via.rider.listeners;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

/** Actions on the list of the rider's payment methods. */
public interface PaymentMethodsListener {
    void onItemClick(PaymentMethodDetails paymentDetails);

    void onMakePrimary(PaymentMethodDetails paymentDetails);

    void onRemove(PaymentMethodDetails paymentDetails);

    void onPromoCodesClick();

    void onAddCreditCard();
}
