package via.rider.model.list;

import via.rider.frontend.entity.support.SupportAction;

public class DefaultPaymentMethod extends PaymentMethodBase {
    //////////////// Constructor ////////////////
    /**
     * @param enabled whether this item is enabled
     * @param type Support Action type
     */
    public DefaultPaymentMethod(boolean enabled, SupportAction type) {
        super(enabled,type);
    }

    /**
     * Leaves the SupportAction type null, so getType() returns null for this row.
     */
    public DefaultPaymentMethod(boolean enabled) {
        super(enabled,null);
    }
}
