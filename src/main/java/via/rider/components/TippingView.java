/*
 * Builds a tip picker in code and tracks the chosen option. setTippingParams turns the params'
 * options into buttons and may preselect one. select marks the chosen button, hides the error, and
 * either reports a rider's tap to the callback or shows the option's sub-text itself. The header
 * toggles the expanded state, which shows or hides the options and sub-header together, and
 * showError opens them again.
 */
package via.rider.components;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import via.rider.frontend.entity.ride.TippingObject;
import via.rider.frontend.entity.ride.TippingParams;
import via.rider.listeners.TippingCallback;
import viavan.rider.R;

/**
 * The tip part of the rating dialog: a header that expands or collapses the options, the options
 * (one chosen at a time, the server's choice preselected), the chosen option's text and an error.
 */
public class TippingView extends LinearLayout {

    private final TextView headerView;
    private final TextView subHeaderView;
    private final LinearLayout optionsLayout;
    private final TextView errorView;
    private TippingParams params;
    private TippingCallback callback;
    /**
     * Index into the params' option list of the chosen option, where -1 means none; it is reset
     * whenever new params arrive.
     */
    private int selectedIndex = -1;
    private boolean expanded;

    public TippingView(Context context) {
        this(context, null);
    }

    public TippingView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = new TextView(context);
        headerView.setText(R.string.tipping_header);
        // The new state is applied before the callback hears of it, so the callback gets the value
        // now in effect.
        headerView.setOnClickListener(v -> {
            setExpanded(!expanded);
            if (callback != null) {
                callback.onTippingExpandChanged(expanded);
            }
        });
        addView(headerView);
        optionsLayout = new LinearLayout(context);
        addView(optionsLayout);
        subHeaderView = new TextView(context);
        addView(subHeaderView);
        errorView = new TextView(context);
        errorView.setText(R.string.tipping_error);
        errorView.setVisibility(GONE);
        addView(errorView);
        // Starts collapsed, so the options and sub-header stay hidden until the header is tapped
        // or showError runs.
        setExpanded(false);
    }

    /** Shows the options; hidden altogether when there are none. */
    public void setTippingParams(TippingParams params, TippingCallback callback) {
        this.params = params;
        this.callback = callback;
        // The old buttons and the old choice go first, so button i always matches option i of the
        // new params.
        optionsLayout.removeAllViews();
        selectedIndex = -1;
        List<TippingObject> options = params.getTippingObjects();
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            Button button = new Button(getContext());
            button.setText(options.get(i).getTitle());
            button.setOnClickListener(v -> select(index, true));
            optionsLayout.addView(button);
        }
        setVisibility(options.isEmpty() ? GONE : VISIBLE);
        // A chosen index outside the list, such as 3 with three options, is ignored and nothing is
        // preselected.
        if (params.getChosenIndex() >= 0 && params.getChosenIndex() < options.size()) {
            // Passing false shows the preselection's sub-text without calling back into the
            // callback.
            select(params.getChosenIndex(), false);
        }
    }

    private void select(int index, boolean byRider) {
        selectedIndex = index;
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            optionsLayout.getChildAt(i).setSelected(i == index);
        }
        errorView.setVisibility(GONE);
        TippingObject option = params.getTippingObjects().get(index);
        // On a rider's tap with a callback set, the sub-header is left to the callback, which can
        // use setSubHeaderText; otherwise the option's sub-text is shown here.
        if (byRider && callback != null) {
            callback.onTippingOptionSelected(index, null, option);
        } else {
            setSubHeaderText(option.getSubtext());
        }
    }

    public void setSubHeaderText(String text) {
        subHeaderView.setText(text);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        optionsLayout.setVisibility(expanded ? VISIBLE : GONE);
        subHeaderView.setVisibility(expanded ? VISIBLE : GONE);
    }

    /** The chosen option's index; -1 for none. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The chosen option; null for none. */
    public TippingObject getSelectedOption() {
        return selectedIndex >= 0 ? params.getTippingObjects().get(selectedIndex) : null;
    }

    /** The tip could not be paid: says so and lets the rider choose again. */
    public void showError() {
        errorView.setVisibility(VISIBLE);
        // The choice is kept, and expanding only lets the rider pick again.
        setExpanded(true);
    }
}
