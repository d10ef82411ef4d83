/*
 * Legal-link click whose item is "policy", with the given source.
 */
package via.rider.analytics.event.legal;

public class PolicyClickEvent extends LegalLinkEvent {

    public PolicyClickEvent(LegalLinkSource source) {
        super("policy", source);
    }
}
