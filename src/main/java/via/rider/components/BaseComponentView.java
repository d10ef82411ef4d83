package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A component inflated from {@link #getLayoutResourceId()}; subclasses look up their views in
 * {@link #initViews()}. A tap anywhere on it opens the payment method choice.
 */
public abstract class BaseComponentView extends FrameLayout {

    protected boolean profilesSwitchable = true;

    public BaseComponentView(Context context) {
        this(context, null);
    }

    public BaseComponentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseComponentView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseComponentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        initViews();
    }

    protected abstract int getLayoutResourceId();

    protected void initViews() {
    }

    /** Full width fills the parent; otherwise the component wraps its content. */
    public void setFullWidth(boolean isFullWidth) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = isFullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            requestLayout();
        }
    }

    public void setPaymentMethodClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /** Whether the rider may switch between profiles (personal, business) from here. */
    public void setProfilesSwitchable(boolean switchable) {
        profilesSwitchable = switchable;
    }
}
