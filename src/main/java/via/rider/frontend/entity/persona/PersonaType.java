package via.rider.frontend.entity.persona;

import viavan.rider.R;

/**
 * Whether a profile is the rider's own or a business one.
 */
public enum PersonaType {
    PERSONAL(R.string.persona_type_personal), SELF_BUSINESS(R.string.persona_type_business);

    private final int textId;

    PersonaType(int textId) {
        this.textId = textId;
    }

    /** The string resource naming this kind of profile. */
    public int getTextId() {
        return textId;
    }
}
