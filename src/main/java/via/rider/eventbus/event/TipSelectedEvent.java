/*
 * Carries two boxed Integers, a selected tip index and a custom tip; either may be null since
 * nothing checks them, so receivers must test before unboxing.
 */
package via.rider.eventbus.event;

public class TipSelectedEvent {

    private final Integer selectedTipIndex;
    private final Integer customTip;

    public TipSelectedEvent(Integer selectedTipIndex, Integer customTip) {
        this.selectedTipIndex = selectedTipIndex;
        this.customTip = customTip;
    }

    public Integer getSelectedTipIndex() {
        return selectedTipIndex;
    }

    public Integer getCustomTip() {
        return customTip;
    }
}
