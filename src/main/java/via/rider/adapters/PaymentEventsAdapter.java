/*
 * Shows ride history rows and pages through them; the event list only grows, and each new page is
 * appended with a range insert. Binding the last row calls the load-more listener with lastEventTs
 * and sets loading. loading stays set until the caller calls setLoading(false). A null lastEventTs
 * or a missing listener stops further requests.
 */
package via.rider.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentHistoryEvent;
import via.rider.util.DateFormatter;
import viavan.rider.R;

/**
 * The rider's past rides, page after page: reaching the last row asks the load-more listener for
 * the page after the last event's time, once at a time.
 */
public class PaymentEventsAdapter extends RecyclerView.Adapter<PaymentEventsAdapter.Holder> {

    public interface LoadMoreListener {
        void onLoadMore(double lastEventTs);
    }

    /** A tap on a ride's row. */
    public interface OnEventClickListener {
        void onEventClick(PaymentHistoryEvent event);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView route;
        final TextView amount;

        Holder(View view) {
            super(view);
            date = view.findViewById(R.id.tvHistoryEventDate);
            route = view.findViewById(R.id.tvHistoryEventRoute);
            amount = view.findViewById(R.id.tvHistoryEventAmount);
        }
    }

    private final List<PaymentHistoryEvent> events = new ArrayList<>();
    private final OnEventClickListener clickListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Timestamp passed to the listener for the next page; null means no further page is requested.
     */
    private Long lastEventTs;
    /**
     * Set by the adapter when it asks for a page; cleared only through setLoading.
     */
    private boolean loading;

    public PaymentEventsAdapter(List<PaymentHistoryEvent> events, OnEventClickListener clickListener) {
        if (events != null) {
            this.events.addAll(events);
        }
        this.clickListener = clickListener;
    }

    /** Adds the next page's events under those shown. */
    public void setEvents(List<PaymentHistoryEvent> page) {
        // A null or empty page changes nothing and sends no notification.
        if (page != null && !page.isEmpty()) {
            int start = events.size();
            events.addAll(page);
            // Only the new rows are announced as inserted, so rows already shown are not rebound.
            notifyItemRangeInserted(start, page.size());
        }
    }

    public void setLastEventTs(Long lastEventTs) {
        this.lastEventTs = lastEventTs;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PaymentHistoryEvent event = events.get(position);
        // Date and time are formatted separately and joined with a space.
        holder.date.setText(DateFormatter.formatDate(event.getTimestamp()) + " " + DateFormatter.formatTime(event.getTimestamp()));
        holder.route.setText(holder.itemView.getContext().getString(R.string.history_event_route, event.getOrigin(), event.getDestination()));
        holder.amount.setText(event.getAmountChargedStr());
        holder.itemView.setOnClickListener(v -> clickListener.onEventClick(event));
        // Asks once per page: loading is set before the call, so rebinding the last row while
        // scrolling asks again only after setLoading(false). The Long is unboxed and widened to
        // the listener's double.
        if (position == events.size() - 1 && !loading && loadMoreListener != null && lastEventTs != null) {
            loading = true;
            loadMoreListener.onLoadMore(lastEventTs);
        }
    }
}
