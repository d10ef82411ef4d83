package via.rider.components.buttons;

import viavan.rider.R;

/** What the map's bottom button does, with its label. */
public enum BottomButtonType {
    VIA_PROPOSAL(R.string.bottom_button_via_proposal);

    private final int textRes;

    BottomButtonType(int textRes) {
        this.textRes = textRes;
    }

    public int getTextRes() {
        return textRes;
    }
}
