/*
 * Response listener for the change of the default card. It tracks a success event with the same
 * attributes the error path uses, then reloads the profile.
 */
package via.rider.activities;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.model.FailureInvestigation;

/** The new default is saved: the change is reported and the list is fetched again with its mark. */
class UpdatePersonaSuccessCallback implements ResponseListener<UpdatePersonaResponse> {
    final BaseEditCardActivity activity;
    final PaymentMethodDetails details;

    UpdatePersonaSuccessCallback(BaseEditCardActivity activity, PaymentMethodDetails details) {
        this.activity = activity;
        this.details = details;
    }

    @Override
    public void onResponse(UpdatePersonaResponse response) {
        // Commuter benefit counts only when viewable details exist and are marked as commuter
        // benefit; a null payment method is tracked as the text "null".
        activity.trackPaymentEvent("changeDefaultPaymentCard", null,
                details.getViewableCardDetails() != null && details.getViewableCardDetails().isCommuterBenefit(),
                String.valueOf(details.getPaymentMethod()), "success");
        // The FailureInvestigation carries this class and "onResponse"; the response body itself
        // is never read.
        activity.reloadProfile(new FailureInvestigation(getClass(), "onResponse"));
    }
}
