/*
 * Analytics attribute map for the 3DS request event. The constructor fills four string entries and
 * also keeps the typed values and the tracker in fields.
 */
package via.rider.model.payments;

import java.util.HashMap;

import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.request.RequestReason;

class ThreeDsRequestParams extends HashMap<String, String> {
    final PaymentProviderEnum provider;
    final RequestReason reason;
    final String transactionId;
    final String amount;
    final ThreeDsEventTracker tracker;

    ThreeDsRequestParams(ThreeDsEventTracker tracker, PaymentProviderEnum provider, RequestReason reason, String transactionId, String amount) {
        this.tracker = tracker;
        this.provider = provider;
        this.reason = reason;
        this.transactionId = transactionId;
        this.amount = amount;

        // Throws NullPointerException if provider or reason is null; a null transactionId or
        // amount is stored as a null value, which HashMap permits.
        put("provider_name", provider.toString());
        put("request_reason", reason.toValue());
        put("transaction_id", transactionId);
        put("amount", amount);
    }
}
