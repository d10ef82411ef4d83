/*
 * Menu row for the help center. It inflates its own layout and sets a fixed drawable for its icon.
 * Clicks on an inner row view are forwarded to the caller's listener as if the item itself were
 * clicked.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import viavan.rider.R;

public class HelpCenterMenuItem extends MenuItemView {
    public HelpCenterMenuItem(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        RelativeLayout.inflate(getContext(), getLayoutId(), this);
        iconView = (ImageView)findViewById(R.id.ivIcon);
        titleView = (TextView)findViewById(R.id.tvTitle);
        setIconDrawableId(R.drawable.bg_drawer_support_center);
        // The item itself is not clickable, because setOnClickListener attaches the handler to the
        // inner row instead.
        setClickable(false);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        // The listener receives this item, not the inner view. A null listener still installs a
        // handler, which then does nothing.
        findViewById(R.id.rlDrawerSupportCenter).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    @Override
    @LayoutRes
    protected int getLayoutId() {
        return R.layout.menu_help_center_option;
    }
}
