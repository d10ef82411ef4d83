/*
 * Sorts a list of PaymentMethodBase items into three row kinds for the support list. A
 * HeaderPaymentMethod becomes the header row, an item whose getType() is null becomes the logo
 * row, and any other item becomes an action row. getItemViewType picks the kind,
 * onCreateViewHolder builds a bare view for it, and onBindViewHolder fills action rows and shows
 * or hides the logo. A tap on an action row is passed to the owning activity's
 * onSupportActionSelected. The same list is handed to the sticky-header library through
 * getAdapterData.
 */
package via.rider.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

import via.rider.activities.BaseSupportActivity;
import via.rider.components.support.SupportItemView;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.model.list.HeaderPaymentMethod;
import via.rider.model.list.PaymentMethodBase;
import viavan.rider.R;

/**
 * The support center's list: the platform logo row (shown when enabled), the (sticky) header and
 * one row per support action; a tap on an action opens it on the screen.
 */
public class SupportItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {
    /**
     * View type codes; getItemViewType returns one of these for each position and
     * onCreateViewHolder branches on it.
     */
    private static final int TYPE_LOGO = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ACTION = 2;

    private final List<PaymentMethodBase> items;
    private final BaseSupportActivity activity;

    public SupportItemsAdapter(List<PaymentMethodBase> items, BaseSupportActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public List<?> getAdapterData() {
        // Returns the adapter's own list rather than a copy, so the sticky-header handler sees the
        // rows being displayed.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        PaymentMethodBase item = items.get(position);
        if (item instanceof HeaderPaymentMethod) {
            return TYPE_HEADER;
        }
        // The header check runs first, so a header item is typed HEADER whatever getType returns;
        // a non-header item with a null action is the logo.
        return item.getType() == null ? TYPE_LOGO : TYPE_ACTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ACTION) {
            view = new SupportItemView(parent.getContext());
        } else if (viewType == TYPE_HEADER) {
            TextView header = new TextView(parent.getContext());
            header.setText(R.string.support_actions_header);
            view = header;
        } else {
            ImageView logo = new ImageView(parent.getContext());
            logo.setImageResource(R.drawable.ic_support_platform_logo);
            view = logo;
        }
        // Every row fills the list's width, and its height follows its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, hence the empty anonymous subclass; it holds no fields, so
        // binding reads itemView directly.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PaymentMethodBase item = items.get(position);
        // Only action rows are built as SupportItemView, and they are typed ACTION only when
        // getType() is non-null, so action is non-null below.
        if (holder.itemView instanceof SupportItemView) {
            SupportItemView view = (SupportItemView) holder.itemView;
            SupportAction action = item.getType();
            view.setSupportItemText(action.getTitle() != null ? action.getTitle() : "");
            view.setTagForAutomation(action.getActionId());
            // The divider appears only between two adjacent action rows: an action at position 3
            // after an action at 2 shows it, while the first action after the header does not.
            view.setTopDividerVisible(position > 0 && getItemViewType(position - 1) == TYPE_ACTION);
            view.setTopPlaceHolderVisible(false);
            // The listener is set again on every bind, so a recycled view opens the action of its
            // current position.
            view.setOnClickListener(v -> activity.onSupportActionSelected(action));
        } else if (getItemViewType(position) == TYPE_LOGO) {
            // A disabled logo item is collapsed with GONE, so it takes no space; header rows have
            // nothing to bind.
            holder.itemView.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
        }
    }
}
