/*
 * Mutable holder for one 3DS check's flag, reason, provider, transaction id and amount, with plain
 * accessors and no validation. Fields start as false and null and are never reset, so a reused
 * tracker keeps its earlier values until they are overwritten.
 */
package via.rider.model.payments;

import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.request.RequestReason;

public class ThreeDsState {
    /**
     * Defaults to false, so a response sent without setNeeds3ds reports "No".
     */
    private boolean needs3ds;
    private RequestReason reason;
    private PaymentProviderEnum provider;
    private String transactionId;
    private String amount;

    public void setNeeds3ds(boolean needs3ds) {
        this.needs3ds = needs3ds;
    }

    public RequestReason getReason() {
        return reason;
    }

    public PaymentProviderEnum getProvider() {
        return provider;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public boolean isNeeds3ds() {
        return needs3ds;
    }

    public String getAmount() {
        return amount;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProvider(PaymentProviderEnum provider) {
        this.provider = provider;
    }

    public void setReason(RequestReason reason) {
        this.reason = reason;
    }
}
