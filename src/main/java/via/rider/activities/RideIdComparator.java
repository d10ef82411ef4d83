/*
 * Orders payment methods by ascending id using Long.compare, which avoids the overflow that
 * subtraction could cause; for ids 7 and 3 it returns a positive value, so 3 sorts first.
 */
package via.rider.activities;

import java.util.Comparator;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

class RideIdComparator implements Comparator<PaymentMethodDetails> {

    final BaseEditCardActivity owner;

    RideIdComparator(BaseEditCardActivity owner){
        this.owner = owner;
    }

    @Override
    public int compare(PaymentMethodDetails first, PaymentMethodDetails second) {
        // Compares payment methods by their ids.
        return Long.compare(first.getId(), second.getId());
    }
}
