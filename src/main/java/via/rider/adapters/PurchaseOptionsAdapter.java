/*
 * Binds credit packages from a private copy of the options. Each row shows the granted amount,
 * padded to a shared minimum width, and a price string of amount and currency. When buying is off,
 * every row is disabled, drawn at half opacity and has no click listener; setPurchaseEnabled
 * rebinds all rows to switch this.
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

import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import viavan.rider.R;

/**
 * The ride credit packages on sale: what the rider gets (in a column as wide as the widest
 * amount) and what it costs. Buying can be switched off (e.g. on a business profile).
 */
public class PurchaseOptionsAdapter extends RecyclerView.Adapter<PurchaseOptionsAdapter.Holder> {

    public interface OnPurchaseOptionSelectedListener {
        void onPurchaseOptionSelected(CreditPurchaseOption purchaseOption);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView granted;
        final TextView price;

        Holder(View view) {
            super(view);
            granted = view.findViewById(R.id.tvPurchaseGranted);
            price = view.findViewById(R.id.tvPurchasePrice);
        }
    }

    private final Context context;
    private final List<CreditPurchaseOption> options = new ArrayList<>();
    private final OnPurchaseOptionSelectedListener listener;
    /**
     * Minimum width of the granted column in pixels; 0 or less leaves the view's own width alone.
     */
    private final int grantedWidth;
    private boolean purchaseEnabled;

    public PurchaseOptionsAdapter(Context context, List<CreditPurchaseOption> options, OnPurchaseOptionSelectedListener listener,
                                  int grantedWidth, boolean purchaseEnabled) {
        this.context = context;
        if (options != null) {
            this.options.addAll(options);
        }
        this.listener = listener;
        this.grantedWidth = grantedWidth;
        this.purchaseEnabled = purchaseEnabled;
    }

    public void setPurchaseEnabled(boolean enabled) {
        purchaseEnabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_purchase_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CreditPurchaseOption option = options.get(position);
        holder.granted.setText(money(option.getAmountGrantedInCents()));
        if (grantedWidth > 0) {
            holder.granted.setMinWidth(grantedWidth);
        }
        holder.price.setText(context.getString(R.string.purchase_option_price, money(option.getAmountToPayInCents()),
                option.getCurrency() != null ? option.getCurrency() : ""));
        holder.itemView.setEnabled(purchaseEnabled);
        // Half opacity marks rows that cannot be bought.
        holder.itemView.setAlpha(purchaseEnabled ? 1f : 0.5f);
        holder.itemView.setOnClickListener(purchaseEnabled ? v -> listener.onPurchaseOptionSelected(option) : null);
    }

    private static String money(Integer cents) {
        if (cents == null) {
            return "";
        }
        // Whole amounts drop the decimals: 500 gives "5" and 1250 gives "12.50". Null cents give
        // an empty string.
        return cents % 100 == 0 ? String.valueOf(cents / 100) : String.format(Locale.getDefault(), "%.2f", cents / 100.0);
    }
}
