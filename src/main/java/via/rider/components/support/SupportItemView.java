package via.rider.components.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.Styleable;
import via.rider.components.CustomTextView;
import via.rider.util.Logger;

import viavan.rider.R;

/**
 * Layout that displays a support item
 */

public class SupportItemView extends LinearLayout {
    private static final Logger logger = Logger.get(SupportItemView.class);

    private CustomTextView text;
    private ImageView icon;
    private View topPlaceholder;
    private View topDivider;
    private View container;

    public SupportItemView(Context context) {
        this(context, null);
    }

    public SupportItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SupportItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SupportItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context, attrs);
    }

    /**
     * Initialize view related objects.
     *
     * @param context the context.
     * @param attrs   the attribute set relevant for this view.
     */
    private void initView(Context context, AttributeSet attrs) {
        // Inflating first attaches the layout to this view, so the findViewById lookups below must
        // come after it.
        inflate(context, R.layout.support_center_list_item, this);

        container = findViewById(R.id.llSupportItemContainer);
        topPlaceholder = findViewById(R.id.supportItemTopPlaceholder);
        topDivider = findViewById(R.id.supportItemTopDivider);
        text = findViewById(R.id.tvSupportItemText);
        icon = findViewById(R.id.ivSupportItemIcon);

        if (attrs != null) {
            // attrs is null when the view is built in code through the one-argument constructor,
            // so only XML use applies these attributes.
            TypedArray styleResult = context.obtainStyledAttributes(attrs, Styleable.SupportCenterListItem);
            try {
                // indices into the SupportCenterListItem attribute array
                String customText = styleResult.getString(3);
                // Index 0 is the icon; 0 is also the "no resource" default, so an absent attribute
                // leaves the layout's icon.
                int drawableRes = styleResult.getResourceId(0, 0);
                // A missing or empty text attribute keeps the text from the layout.
                if (!TextUtils.isEmpty(customText)) {
                    setSupportItemText(customText);
                }

                if (drawableRes != 0) {
                    setSupportItemIcon(drawableRes);
                }

                // Both flags default to false, so the divider and placeholder are always set to
                // GONE unless the XML asks for them.
                setTopDividerVisible(styleResult.getBoolean(1, false));
                setTopPlaceHolderVisible(styleResult.getBoolean(2, false));

            } finally {
                // Recycled in finally so the TypedArray is released even if a setter above throws.
                styleResult.recycle();
            }
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        // The listener is attached to the inner container, not to this view, so taps are only
        // caught on the container's area.
        container.setOnClickListener(onClickListener);
    }

    /**
     * Sets the item's icon
     *
     * @param drawableRes the drawable resource representing this item
     *                    it's icon.
     */
    public void setSupportItemIcon(@DrawableRes int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    /**
     * Sets the item's text
     *
     * @param txt the text describing the item.
     */
    public void setSupportItemText(@NonNull String txt) {
        text.setText(txt);
    }

    /**
     * Set support item tag for automation.
     *
     * @param tag       tag.
     */
    public void setTagForAutomation(String tag) {
        // Replaces any tag already stored on this view.
        setTag(tag);
    }

    /**
     * Set top divider visibility
     * @param visible   true in order to be visible.
     */
    public void setTopDividerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space.
        topDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Set top placeholder visibility
     * @param visible   true in order to be visible.
     */
    public void setTopPlaceHolderVisible(boolean visible) {
        topPlaceholder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
