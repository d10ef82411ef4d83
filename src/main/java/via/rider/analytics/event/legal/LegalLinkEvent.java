/*
 * Shared base for legal-link clicks: subclasses pick the item and the enum supplies the source
 * label, and every one is a Navigation event named terms_of_use_policy_click.
 */
package via.rider.analytics.event.legal;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public abstract class LegalLinkEvent extends BaseEvent {

    /**
     * Package-private, so only classes in this package can subclass it; a null source throws on
     * source.label.
     */
    LegalLinkEvent(String item, LegalLinkSource source) {
        getAttributes().put("item", item);
        getAttributes().put("source", source.label);
    }

    @Override
    public String getEventType(){
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getEventName() {
        return "terms_of_use_policy_click";
    }

    /**
     * Each constant carries the label stored under the "source" attribute.
     */
    public enum LegalLinkSource {
        SignUp("sign_up_info"),
        SupportCenter("support_center");

        private final String label;

        LegalLinkSource(String label) {
            this.label = label;
        }
    }
}
