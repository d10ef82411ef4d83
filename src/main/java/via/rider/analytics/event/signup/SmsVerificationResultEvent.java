/*
 * Records the outcome of entering a verification code as a Transaction event: who triggered it,
 * success or fail, the flow mapped to an origin, and the code that was entered.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;
import via.rider.analytics.helper.FlagFormatter;
import via.rider.model.VerificationFlow;

public class SmsVerificationResultEvent extends BaseEvent {

    public SmsVerificationResultEvent(boolean success, boolean userAction, VerificationFlow flow, String code) {
        // The key here is triggered_by_rider, while the request event uses triggered_by_user.
        getAttributes().put("triggered_by_rider", FlagFormatter.format(userAction));
        getAttributes().put("result", success ? "success" : "fail");
        getAttributes().put("verification_origin", verificationOriginFor(flow));
        getAttributes().put("code_entered", code);
    }

    /**
     * Maps CREATE_PROFILE to signup and EDIT_PROFILE to edit; any other flow, including null,
     * gives N/A.
     */
    private String verificationOriginFor(VerificationFlow flow) {
        if (flow == VerificationFlow.CREATE_PROFILE) {
            return "signup";
        } else if (flow == VerificationFlow.EDIT_PROFILE) {
            return "edit";
        } else {
            return "N/A";
        }
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getEventName() {
        return "sms_verification_code_result";
    }
}
