/*
 * Shows one row per payment method plus a footer row. The count is always the number of methods
 * plus one, so an empty list still shows the footer. The method list is kept by reference, not
 * copied, and Holder caches no views, so each bind looks its views up by id. Changing the selected
 * id or the profile-defaults flag rebinds every row, because the mark and the make-default button
 * depend on both.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.listeners.PaymentMethodsListener;
import via.rider.util.AccountUtils;
import viavan.rider.R;

/**
 * The rider's payment methods, one row each with the default mark, "make default" (when profile
 * defaults are on) and "remove"; a tap on a row opens it. The last row adds a method or opens the
 * promo codes. The marked method is the selected id, or the server's default when none is selected.
 */
public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.Holder> {

    private static final int TYPE_METHOD = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final AccountUtils.ProfileFlowType profileFlowType;
    private final List<PaymentMethodDetails> paymentMethods;
    private final PaymentMethodsListener listener;
    /**
     * -1 means nothing is selected, so each method's server default flag decides the mark.
     */
    private long selectedPaymentMethodId;
    private boolean personaDefaultsEnabled;

    public PaymentMethodsAdapter(Context context, AccountUtils.ProfileFlowType profileFlowType,
                                 List<PaymentMethodDetails> paymentMethods, long selectedPaymentMethodId,
                                 PaymentMethodsListener listener) {
        this.context = context;
        this.profileFlowType = profileFlowType;
        this.paymentMethods = paymentMethods;
        this.selectedPaymentMethodId = selectedPaymentMethodId;
        this.listener = listener;
    }

    public void setPersonaDefaultsEnabled(boolean enabled) {
        personaDefaultsEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setSelectedPaymentMethodId(long paymentMethodId) {
        selectedPaymentMethodId = paymentMethodId;
        notifyDataSetChanged();
    }

    private boolean isMarked(PaymentMethodDetails details) {
        // For example, a selected id of 42 marks only the method whose id is 42, and a method with
        // a null id is never marked. With -1, every method whose isDefault() is true is marked.
        return selectedPaymentMethodId != -1L ? details.getId() != null && details.getId() == selectedPaymentMethodId
                : details.isDefault();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index size, one past the last method.
        return position == paymentMethods.size() ? TYPE_FOOTER : TYPE_METHOD;
    }

    @Override
    public int getItemCount() {
        return paymentMethods.size() + 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(viewType == TYPE_FOOTER
                ? R.layout.item_payment_methods_footer : R.layout.item_payment_method, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // Footer rows bind only their two buttons and return before the method code, whose
            // get(position) would index past the list.
            holder.itemView.findViewById(R.id.btnAddPaymentMethod).setOnClickListener(v -> listener.onAddCreditCard());
            // A new profile takes one of the rider's methods; codes belong to the rider's own account.
            View promo = holder.itemView.findViewById(R.id.btnPromoCodes);
            promo.setVisibility(AccountUtils.isCreateProfileFlow(profileFlowType) ? View.GONE : View.VISIBLE);
            promo.setOnClickListener(v -> listener.onPromoCodesClick());
            return;
        }
        PaymentMethodDetails details = paymentMethods.get(position);
        boolean marked = isMarked(details);
        ((TextView) holder.itemView.findViewById(R.id.tvPaymentMethodName)).setText(AccountUtils.getPaymentMethodDisplayName(details));
        // INVISIBLE rather than GONE, so the mark still takes its space in unmarked rows.
        holder.itemView.findViewById(R.id.ivDefaultMark).setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
        View makeDefault = holder.itemView.findViewById(R.id.btnMakeDefault);
        // The button is shown only when profile defaults are on and the method is not already
        // marked.
        makeDefault.setVisibility(personaDefaultsEnabled && !marked ? View.VISIBLE : View.GONE);
        makeDefault.setOnClickListener(v -> listener.onMakePrimary(details));
        holder.itemView.findViewById(R.id.btnRemovePaymentMethod).setOnClickListener(v -> listener.onRemove(details));
        // A tap on the row itself opens the method; the two buttons have their own listeners.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(details));
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
