/*
 * Proposal icon given as a single drawable resource, the static counterpart of the Lottie icon.
 */
package via.rider.components.icons;

import androidx.annotation.DrawableRes;

public class DrawableIcon implements ProposalIcon {
    @DrawableRes
    private int iconRes;

    public DrawableIcon(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }
}
