/*
 * Collects the details of one 3DS check into a private ThreeDsState through setters. It reports
 * them as two analytics transaction events, a request and a response, each built from the values
 * present at the moment of sending. The setters may run in any order, but the provider and reason
 * must be set before either send call, because the parameter maps call toString and toValue on
 * them.
 */
package via.rider.model.payments;

import com.mparticle.MParticle;

import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.request.RequestReason;
import via.rider.util.Analytics;

public class ThreeDsEventTracker {

    private final ThreeDsState state = new ThreeDsState();

    public void setNeeds3ds(boolean needs3ds) {
        state.setNeeds3ds(needs3ds);
    }

    public void setTransactionId(String transactionId) {
        state.setTransactionId(transactionId);
    }

    public void setReason(RequestReason reason) {
        state.setReason(reason);
    }

    public void setAmount(String amount) {
        state.setAmount(amount);
    }

    public void setProvider(PaymentProviderEnum provider) {
        state.setProvider(provider);
    }

    public void sendRequest() {
        postRequestEvent(
                state.getProvider(),
                state.getReason(),
                state.getTransactionId(),
                state.getAmount());
    }

    /**
     * Success depends only on error being null, so sendResponse with any result and a null error
     * logs "success".
     */
    public void sendResponse(String result, Throwable error) {
        postResponseEvent(
                error == null,
                state.isNeeds3ds(),
                state.getProvider(),
                state.getReason(),
                state.getTransactionId(),
                state.getAmount());
    }

    private void postRequestEvent(PaymentProviderEnum provider, RequestReason reason, String transactionId, String amount) {
        ThreeDsRequestParams params = new ThreeDsRequestParams(this, provider, reason, transactionId, amount);
        // The params object is itself the attribute map handed to Analytics.
        Analytics.logEventWithAttributes("security_3ds_request", MParticle.EventType.Transaction, params);
    }

    private void postResponseEvent(boolean success, boolean needs3ds, PaymentProviderEnum provider, RequestReason reason, String transactionId, String amount) {
        ThreeDsResponseParams params = new ThreeDsResponseParams(this, success, needs3ds, provider, reason, transactionId, amount);
        Analytics.logEventWithAttributes("security_3ds_response", MParticle.EventType.Transaction, params);
    }
}
