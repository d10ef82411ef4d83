/*
 * Shows one flat list in which header items and place items share a single sequence. Each item's
 * type picks the view type, so headers and places are inflated from different layouts and never
 * recycle into each other. Headers show only a section title and ignore taps. Place rows show the
 * short address as the title, with the full address below when the two differ. Each place row also
 * carries a spoken description that says whether the place is for pickup or dropoff.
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

import via.rider.model.AddressType;
import via.rider.model.SuggestionItem;
import via.rider.model.SuggestionType;
import viavan.rider.R;

/** The address search results: section headers (favorites, suggestions, history) and the places under them. */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.Holder> {

    public interface OnSuggestionClickListener {
        void onSuggestionClick(SuggestionItem item);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvSuggestionTitle);
            subtitle = view.findViewById(R.id.tvSuggestionSubtitle);
        }
    }

    private static final int HEADER = 0;
    private static final int ELEMENT = 1;

    private final Context context;
    private final AddressType addressType;
    private final OnSuggestionClickListener listener;
    /**
     * The adapter's own copy; setItems replaces its contents and rebinds every row.
     */
    private final List<SuggestionItem> items = new ArrayList<>();

    public SuggestionsAdapter(Context context, List<SuggestionItem> items, AddressType addressType, OnSuggestionClickListener listener) {
        this.context = context;
        this.addressType = addressType;
        this.listener = listener;
        this.items.addAll(items);
    }

    public void setItems(List<SuggestionItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the three header types count as headers; every other type is a place row.
        return isHeader(items.get(position).getType()) ? HEADER : ELEMENT;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(viewType == HEADER ? R.layout.item_suggestion_header : R.layout.item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SuggestionItem item = items.get(position);
        if (isHeader(item.getType())) {
            holder.title.setText(headerText(item.getType()));
            // Clears any listener, so header rows take no taps.
            holder.itemView.setOnClickListener(null);
            return;
        }
        String shortAddress = item.getPlace().getShortAddress();
        String address = item.getPlace().getAddress();
        // Example: the short address "Main St 5" and the full address "Main St 5, Springfield"
        // give that title with the full address below. With no short address, the full address
        // becomes the title and the subtitle is hidden.
        holder.title.setText(shortAddress != null ? shortAddress : address);
        holder.subtitle.setText(shortAddress != null ? address : null);
        holder.subtitle.setVisibility(shortAddress != null && address != null && !address.equals(shortAddress) ? View.VISIBLE : View.GONE);
        // The description reuses the title text just set, with the dropoff string for dropoff
        // searches and the pickup string for every other address type.
        holder.itemView.setContentDescription(context.getString(addressType == AddressType.DROPOFF
                ? R.string.talkback_suggestion_dropoff : R.string.talkback_suggestion_pickup, holder.title.getText()));
        holder.itemView.setOnClickListener(v -> listener.onSuggestionClick(item));
    }

    private static boolean isHeader(SuggestionType type) {
        return type == SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE || type == SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION
                || type == SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY;
    }

    /**
     * Any header type other than favorite or history gets the suggestions title.
     */
    private static int headerText(SuggestionType type) {
        if (type == SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE) {
            return R.string.suggestions_header_favorites;
        }
        return type == SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY ? R.string.suggestions_header_history : R.string.suggestions_header_suggestions;
    }
}
