package via.rider;

import viavan.rider.R;

/** Attribute sets the app's custom views read from their XML. */
public final class Styleable {
    private Styleable() {
    }

    /** Icon, top divider, top placeholder, text (indices 0 to 3). */
    public static final int[] SupportCenterListItem = R.styleable.SupportCenterListItem;
}
