/*
 * Legal-link click whose item is "terms", with the given source.
 */
package via.rider.analytics.event.legal;

public class TermsClickEvent extends LegalLinkEvent {

    public TermsClickEvent(LegalLinkSource source) {
        super("terms", source);
    }
}
