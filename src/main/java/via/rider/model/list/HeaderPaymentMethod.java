/*
 * Always-enabled payment-list entry with no SupportAction type, marked as a sticky header through
 * the StickyHeader interface.
 */
package via.rider.model.list;

public class HeaderPaymentMethod extends PaymentMethodBase implements com.brandongogetap.stickyheaders.exposed.StickyHeader {
    //////////////// Constructor ////////////////
    public HeaderPaymentMethod() {
        super(true, null);
    }

}
