/*
 * Shows one centred indeterminate progress bar; reset throws away the current bar and adds a new
 * one, and the constructor uses it to build the first.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** The spinner shown in the proposal sheet while proposals load. */
class ProposalSpinnerView extends FrameLayout {

    private ProgressBar progress;

    public ProposalSpinnerView(Context context) {
        this(context, null);
    }

    public ProposalSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    /** Starts the spinner afresh. */
    public void reset() {
        // Removing every child first keeps exactly one bar, however often reset runs.
        removeAllViews();
        progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
