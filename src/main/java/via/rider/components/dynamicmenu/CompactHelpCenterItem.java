/*
 * Variant of the help-center menu item whose updateIcon hides the icon and drops the title's
 * padding, rather than setting an image.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.view.View;

import viavan.rider.R;

public class CompactHelpCenterItem extends HelpCenterMenuItem {
    public CompactHelpCenterItem(Context context) {
        super(context);
    }

    @Override
    public void updateIcon() {
        iconView.setVisibility(View.GONE);
        titleView.findViewById(R.id.tvTitle).setPadding(0, 0, 0, 0);
    }
}
