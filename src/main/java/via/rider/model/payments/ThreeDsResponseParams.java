/*
 * Analytics attribute map for the 3DS response event. It holds the same four entries as the
 * request map, plus a lowercase result and a Yes or No flag for whether 3DS was needed.
 */
package via.rider.model.payments;

import java.util.HashMap;

import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.request.RequestReason;

class ThreeDsResponseParams extends HashMap<String, String> {
    final ThreeDsEventTracker tracker;
    final boolean success;
    final boolean needs3ds;

    final PaymentProviderEnum provider;
    final RequestReason reason;
    final String transactionId;
    final String amount;

    ThreeDsResponseParams(ThreeDsEventTracker tracker, boolean success, boolean needs3Ds, PaymentProviderEnum provider, RequestReason reason, String transactionId, String amount) {
        this.tracker = tracker;
        this.success = success;
        this.needs3ds = needs3Ds;
        this.provider = provider;
        this.reason = reason;
        this.transactionId = transactionId;
        this.amount = amount;

        // For success true and needs3Ds false, the map gets result "success" and need_3ds "No".
        // Provider and reason must be non-null, as in the request map.
        put("result", success ? "success".toLowerCase() : "fail".toLowerCase());
        put("need_3ds", needs3Ds ? "Yes" : "No");
        put("provider_name", provider.toString());
        put("request_reason", reason.toValue());
        put("transaction_id", transactionId);
        put("amount", amount);
    }
}
