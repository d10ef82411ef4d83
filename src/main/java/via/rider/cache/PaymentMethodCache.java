package via.rider.cache;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethod;

/** The payment methods last offered to the rider, for screens that need them without a new request. */
public final class PaymentMethodCache {
    private static final PaymentMethodCache INSTANCE = new PaymentMethodCache();
    private List<PaymentMethod> paymentMethods = new ArrayList<>();

    private PaymentMethodCache() {
    }

    public static PaymentMethodCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods != null ? new ArrayList<>(paymentMethods) : new ArrayList<>();
    }
}
