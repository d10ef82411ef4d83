package via.rider.components.map;

import android.content.Context;
import android.widget.ProgressBar;

/** The in-ride support sheet: a spinner while the ride's support actions load, then their menu. */
public class SupportActionsView extends SupportMenuView {

    private final ProgressBar progressBar;

    public SupportActionsView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        addView(progressBar, 0);
    }

    /** While loading, only the spinner shows. */
    public SupportActionsView setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        titleView.setVisibility(loading ? GONE : VISIBLE);
        actionsLayout.setVisibility(loading ? GONE : VISIBLE);
        return this;
    }
}
