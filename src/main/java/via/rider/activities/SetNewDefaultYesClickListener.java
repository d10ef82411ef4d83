/*
 * Button listener that passes the card details it was built with to setCardAsDefault on the
 * edit-card activity, whichever dialog and button fired it.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

/** "Yes" to making the card just added the default. */
class SetNewDefaultYesClickListener implements DialogInterface.OnClickListener {
    final BaseEditCardActivity activity;
    /**
     * The card offered as the new default, fixed when the listener is built.
     */
    final PaymentMethodDetails details;

    SetNewDefaultYesClickListener(BaseEditCardActivity activity, PaymentMethodDetails details) {
        this.activity = activity;
        this.details = details;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setCardAsDefault(details);
    }
}
