/*
 * Error listener for the request that changes the default card. It hides the progress overlay and
 * tracks a failure event for the card, then hands an AuthError to AuthErrorHandler and shows any
 * other error in the error dialog.
 */
package via.rider.activities;

import android.view.View;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.listener.ErrorListener;

/** The default could not change: the overlay goes and the server's error is shown. */
class UpdatePersonaErrorCallback implements ErrorListener {
    final BaseEditCardActivity activity;
    final PaymentMethodDetails details;

    UpdatePersonaErrorCallback(BaseEditCardActivity activity, PaymentMethodDetails details) {
        this.activity = activity;
        this.details = details;
    }

    @Override
    public void onErrorResponse(APIError error) {
        activity.progressLayout.setVisibility(View.GONE);
        // The commuter-benefit flag is false when the card has no viewable details, so that null
        // is never dereferenced, and a null payment method is tracked as the text "null".
        activity.trackPaymentEvent("changeDefaultPaymentCard", null,
                details.getViewableCardDetails() != null && details.getViewableCardDetails().isCommuterBenefit(),
                String.valueOf(details.getPaymentMethod()), "failure");
        // Auth errors take their own path through AuthErrorHandler instead of the generic error
        // dialog.
        if (error instanceof AuthError) {
            AuthErrorHandler.handle(activity, (AuthError) error);
        } else {
            activity.showErrorDialog(error, null);
        }
    }
}
