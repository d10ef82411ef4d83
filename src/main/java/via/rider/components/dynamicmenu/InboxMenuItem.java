/*
 * Menu item that keeps all of the generic item's behaviour but inflates the inbox row layout.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;

import androidx.annotation.LayoutRes;

import viavan.rider.R;

public class InboxMenuItem extends MenuItemView {
    public InboxMenuItem(Context context) {
        super(context);
    }

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.menu_inbox_option;
    }
}
