package via.rider.components.map;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A map view inflated from {@link #getLayoutResourceId()}; subclasses look up their views in
 * {@link #initViews()}.
 */
public abstract class ProposalBaseView extends FrameLayout {

    public ProposalBaseView(Context context) {
        this(context, null);
    }

    public ProposalBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ProposalBaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        initViews();
    }

    protected abstract int getLayoutResourceId();

    protected void initViews() {
    }

    /** Fades the text out, switches it to color, and fades it back in, each half taking duration ms. */
    protected void slideColorOutAndIn(TextView view, int color, long duration) {
        ObjectAnimator out = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(duration);
        out.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                view.setTextColor(color);
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration).start();
            }
        });
        out.start();
    }
}
