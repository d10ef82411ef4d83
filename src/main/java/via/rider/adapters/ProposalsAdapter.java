/*
 * Binds ride proposal cards from a private copy of the items, so later changes to the caller's
 * list do not show. Each card shows the supplier name in title case, the pickup ETA and the ride
 * cost, leaving a field blank when its data is missing. A card's selected state comes from the
 * item itself. Taps report the item and its current adapter position, and setItemsClickable turns
 * them off on every card.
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
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.model.ProposalItem;
import via.rider.util.StringUtils;
import viavan.rider.R;

/** The ride proposals to choose from: each card names the supplier, the pickup ETA and the price in its currency; taps can be switched off. */
public class ProposalsAdapter extends RecyclerView.Adapter<ProposalsAdapter.Holder> {

    public interface OnProposalSelectedListener {
        void onProposalSelected(ProposalItem item, int position);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView eta;
        final TextView price;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvProposalItemTitle);
            eta = view.findViewById(R.id.tvProposalItemEta);
            price = view.findViewById(R.id.tvProposalItemPrice);
        }
    }

    private final Context context;
    private final List<ProposalItem> items;
    private final OnProposalSelectedListener listener;
    private boolean itemsClickable = true;

    public ProposalsAdapter(Context context, List<ProposalItem> items, OnProposalSelectedListener listener) {
        this.context = context;
        this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    public ProposalItem getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Position of the selected proposal (0 when none is marked). */
    public int getCurrentSelectedProposal() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                return i;
            }
        }
        // Also returns 0 for an empty list, where 0 is not a valid position.
        return 0;
    }

    public void setItemsClickable(boolean clickable) {
        itemsClickable = clickable;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        Long id = items.get(position).getProposal().getProposalId();
        // Falls back to the position when the proposal has no id.
        return id != null ? id : position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_proposal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProposalItem item = items.get(position);
        Proposal proposal = item.getProposal();
        RideInfo info = proposal.getRideInfo();
        // The supplier is an enum, and its constant name is title-cased for display; a null
        // supplier gives an empty title.
        holder.title.setText(proposal.getRideSupplier() != null ? StringUtils.toTitleCase(proposal.getRideSupplier().name()) : "");
        String eta = info != null && info.getPickup() != null ? info.getPickup().getEtaDescription() : null;
        holder.eta.setText(eta != null ? context.getString(R.string.proposal_pickup_eta, eta) : "");
        Integer cost = info != null ? info.getRideCost() : null;
        // The currency must be a code that Currency.getInstance accepts, or it throws. A null
        // currency gives no symbol.
        String symbol = item.getCurrency() != null ? Currency.getInstance(item.getCurrency()).getSymbol() : "";
        // The cost is in cents: 1250 shows as "12.50" after the symbol, using the default locale's
        // decimal mark.
        holder.price.setText(cost != null ? symbol + String.format(Locale.getDefault(), "%.2f", cost / 100.0) : "");
        holder.itemView.setSelected(item.isSelected());
        holder.itemView.setClickable(itemsClickable);
        // The position is read at tap time, so it follows moves. With clicks off, the listener is
        // removed as well as the clickable flag.
        holder.itemView.setOnClickListener(itemsClickable ? v -> listener.onProposalSelected(item, holder.getAdapterPosition()) : null);
    }
}
