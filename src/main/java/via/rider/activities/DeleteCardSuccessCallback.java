/*
 * Handles a successful card removal. It records the same payment event as the failure path with
 * the outcome "success", then reloads the profile so the screen shows the server's card list.
 */
package via.rider.activities;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.RemoveCreditCardResponse;
import via.rider.model.FailureInvestigation;

/** A removed card: the remove is reported and the card list is fetched again. */
class DeleteCardSuccessCallback implements ResponseListener<RemoveCreditCardResponse> {
    final BaseEditCardActivity activity;
    final PaymentMethodDetails details;

    DeleteCardSuccessCallback(BaseEditCardActivity activity, PaymentMethodDetails details) {
        this.activity = activity;
        this.details = details;
    }

    @Override
    public void onResponse(RemoveCreditCardResponse response) {
        activity.trackPaymentEvent("removePaymentCard", null,
                details.getViewableCardDetails() != null && details.getViewableCardDetails().isCommuterBenefit(),
                String.valueOf(details.getPaymentMethod()), "success");
        // The FailureInvestigation names this class and "onResponse", so a failed reload can be
        // traced back to this step.
        activity.reloadProfile(new FailureInvestigation(getClass(), "onResponse"));
    }
}
