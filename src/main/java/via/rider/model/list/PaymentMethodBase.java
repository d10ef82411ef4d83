/*
 * Read-only base for payment-list entries: the enabled flag and the optional SupportAction type
 * are set once in the constructor and exposed through getters.
 */
package via.rider.model.list;

import via.rider.frontend.entity.support.SupportAction;

public abstract class PaymentMethodBase {
    //////////////// Members ////////////////
    private boolean enabled;
    /**
     * May be null; both subclasses pass null from some of their constructors.
     */
    private SupportAction type;
    public PaymentMethodBase(boolean enabled, SupportAction type) {

        this.enabled = enabled;
        this.type = type;
    }

    //////////////// Public Methods ////////////////
    public SupportAction getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
