/*
 * Builds the menu in code as a vertical stack: title, a container of action rows, a hidden empty
 * line and a hidden contact-support row. setActions rebuilds the rows, while setEmptyState and
 * showFallback switch the other two lines on their own. The subclass puts a spinner in front and
 * hides the title and rows while loading. Each setter returns this so calls can be chained.
 */
package via.rider.components.map;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import via.rider.frontend.entity.support.actions.TripSupportAction;
import via.rider.frontend.response.ActionsList;
import viavan.rider.R;

/**
 * The in-ride support sheet's menu: one row per support action, a line for an empty list, and a
 * fallback row (contact support) for when no actions could be had.
 */
public class SupportMenuView extends LinearLayout {

    public interface OnActionClickListener {
        void onActionClick(TripSupportAction action);
    }

    protected final TextView titleView;
    protected final LinearLayout actionsLayout;
    private final TextView emptyView;
    private final TextView fallbackView;

    public SupportMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.manual_selection_padding);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setText(R.string.support_actions_header);
        addView(titleView);
        actionsLayout = new LinearLayout(context);
        actionsLayout.setOrientation(VERTICAL);
        addView(actionsLayout);
        emptyView = new TextView(context);
        emptyView.setText(R.string.support_no_actions);
        emptyView.setVisibility(GONE);
        addView(emptyView);
        fallbackView = new TextView(context);
        fallbackView.setText(R.string.menu_contact_support);
        fallbackView.setVisibility(GONE);
        addView(fallbackView);
    }

    /** Lists the actions; a tapped row goes to the listener. */
    public SupportMenuView setActions(ActionsList actionsList, OnActionClickListener listener) {
        // Clears old rows and hides the fallback, so a repeat call replaces the list rather than
        // appending; the rows container's visibility, which showFallback may have set to GONE, is
        // left as it is.
        actionsLayout.removeAllViews();
        fallbackView.setVisibility(GONE);
        // A null list adds no rows and does not show the empty line; that takes a separate
        // setEmptyState call.
        if (actionsList.getSupportActionsList() != null) {
            for (TripSupportAction action : actionsList.getSupportActionsList()) {
                TextView row = new TextView(getContext());
                row.setText(action.getItemTitle());
                // The tag holds the action id's enum name, or null when the action has no id.
                row.setTag(action.getActionId() != null ? action.getActionId().name() : null);
                // The sheet's top padding doubles as each row's top and bottom padding.
                row.setPadding(0, getPaddingTop(), 0, getPaddingTop());
                row.setOnClickListener(v -> listener.onActionClick(action));
                actionsLayout.addView(row);
            }
        }
        return this;
    }

    public SupportMenuView setEmptyState(boolean empty) {
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        return this;
    }

    /** Shows (or hides) the contact-support row in place of the actions. */
    public SupportMenuView showFallback(boolean show, View.OnClickListener listener) {
        actionsLayout.setVisibility(show ? GONE : VISIBLE);
        fallbackView.setVisibility(show ? VISIBLE : GONE);
        // Set even when hiding, so passing null clears any earlier listener.
        fallbackView.setOnClickListener(listener);
        return this;
    }
}
