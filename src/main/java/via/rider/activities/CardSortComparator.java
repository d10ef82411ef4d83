package via.rider.activities;

import java.util.Comparator;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

/** Orders the rider's payment methods: the default first, the rest in the order the server sent. */
class CardSortComparator implements Comparator<PaymentMethodDetails> {
    final BaseEditCardActivity activity;

    CardSortComparator(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(PaymentMethodDetails a, PaymentMethodDetails b) {
        return Boolean.compare(b.isDefault(), a.isDefault());
    }
}
