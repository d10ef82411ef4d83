/*
 * Carries one string, fixed at construction and returned as is by getText.
 */
package via.rider.eventbus.event;

public class ConfirmProposalButtonTextEvent {

    private final String text;

    public ConfirmProposalButtonTextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
