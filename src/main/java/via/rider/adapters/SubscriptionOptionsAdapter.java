/*
 * Binds pass options from the adapter's own list. Each row shows the title and a price in whole
 * units, or with two decimals, and every price view gets one shared minimum width so the prices
 * line up. A tap reports the option and its current adapter position.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import via.rider.frontend.entity.subscription.SubscriptionOption;
import viavan.rider.R;

/** The passes on sale: title and price, the prices in a column as wide as the widest one. */
public class SubscriptionOptionsAdapter extends RecyclerView.Adapter<SubscriptionOptionsAdapter.Holder> {

    public interface OnOptionClickListener {
        void onOptionClick(SubscriptionOption option, int position);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView price;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvSubscriptionOptionTitle);
            price = view.findViewById(R.id.tvSubscriptionOptionPrice);
        }
    }

    private final Context context;
    private final List<SubscriptionOption> options = new ArrayList<>();
    private final OnOptionClickListener listener;
    /**
     * Minimum width for every price view. It is applied even when 0, which also clears a width
     * left on a recycled row.
     */
    private int priceWidth;

    public SubscriptionOptionsAdapter(Context context, List<SubscriptionOption> options, OnOptionClickListener listener, int priceWidth) {
        this.context = context;
        this.listener = listener;
        updateOptions(options, priceWidth);
    }

    /**
     * Clears and refills the adapter's own list, so the caller's list is not kept; newOptions must
     * be non-null.
     */
    public void updateOptions(List<SubscriptionOption> newOptions, int priceWidth) {
        options.clear();
        options.addAll(newOptions);
        this.priceWidth = priceWidth;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_subscription_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SubscriptionOption option = options.get(position);
        holder.title.setText(option.getTitle());
        // A missing price gives an empty text.
        holder.price.setText(option.getAmountToPayInCents() != null ? formatCents(option.getAmountToPayInCents()) : "");
        holder.price.setMinWidth(priceWidth);
        // The position is read at tap time, so it stays right after items move.
        holder.itemView.setOnClickListener(v -> listener.onOptionClick(option, holder.getAdapterPosition()));
    }

    /** As the list measures prices: whole amounts without decimals (1500 is "15"), others with two; 0 or less is "0". */
    private static String formatCents(long cents) {
        if (cents <= 0) {
            return "0";
        }
        return cents % 100 == 0 ? String.valueOf(cents / 100) : String.format(Locale.getDefault(), "%.2f", cents / 100.0);
    }
}
