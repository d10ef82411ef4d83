package via.rider.activities;

import via.rider.components.payment.creditcard.CreditCardView;
import viavan.rider.R;

/** Keeps the sign-up save button and its spoken description in step with the card form. */
class CardFilledCallback implements CreditCardView.CardFilledListener {

    final AddPaymentMethodActivity activity;

    CardFilledCallback(AddPaymentMethodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCardFilled(boolean isFilled) {
        activity.paymentMethodsView.setSaveButtonEnabled(isFilled);
        activity.paymentMethodsView.setSaveButtonContentDescription(isFilled
                ? R.string.talkback_cc_join_enabled : R.string.talkback_cc_join_disabled_not_valid);
    }
}
