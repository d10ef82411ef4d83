/*
 * setPaymentMethods rebuilds a radio group in which each card or voucher button is followed by its
 * form. The form hangs off the button under a keyed tag and the method under the plain tag, and
 * the check listener uses both to toggle forms and report to the listener. The field selected
 * carries the last chosen method from one check to the next. The save button starts disabled and
 * changes only through its setters.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.components.voucher.VoucherView;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.util.AccountUtils;
import viavan.rider.R;

/**
 * The payment methods the rider may add, one choice each; the card and voucher forms open under
 * their choice. The listener hears the method left (not active) and the method chosen (active).
 * A single method is chosen at once. The save button calls the screen's onSaveBilling.
 */
public class AvailablePaymentMethodsView extends LinearLayout {

    private final RadioGroup methodsGroup;
    private final View saveButton;
    private CreditCardView creditCardView;
    private VoucherView voucherView;
    /**
     * Last chosen method; null until the first check after each setPaymentMethods call.
     */
    private PaymentMethod selected;

    public AvailablePaymentMethodsView(Context context) {
        this(context, null);
    }

    public AvailablePaymentMethodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_available_payment_methods, this, true);
        methodsGroup = findViewById(R.id.rgPaymentMethods);
        saveButton = findViewById(R.id.btnSavePaymentMethod);
        saveButton.setEnabled(false);
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods, AddPaymentMethodListener listener) {
        // Detached first so nothing reaches the old listener while the group is emptied and
        // rebuilt.
        methodsGroup.setOnCheckedChangeListener(null);
        methodsGroup.removeAllViews();
        creditCardView = null;
        voucherView = null;
        selected = null;
        for (int i = 0; i < paymentMethods.size(); i++) {
            PaymentMethod method = paymentMethods.get(i);
            RadioButton choice = new RadioButton(getContext());
            // RadioGroup tracks the checked button by id, and the listener looks it up with
            // findViewById, so each button needs a unique id.
            choice.setId(View.generateViewId());
            choice.setTag(method);
            // Falls back to the type's title when the method's name is null or empty.
            choice.setText(TextUtils.isEmpty(method.getName())
                    ? AccountUtils.getPaymentMethodTitle(method.getPaymentMethodType()) : method.getName());
            methodsGroup.addView(choice);
            View form = null;
            if (PaymentMethodType.CREDIT_CARD.equals(method.getPaymentMethodType())) {
                // With several card or voucher methods, each button gets its own form but the
                // field keeps only the last one built.
                form = creditCardView = new CreditCardView(getContext());
            } else if (PaymentMethodType.VOUCHER.equals(method.getPaymentMethodType())) {
                voucherView = new VoucherView(getContext());
                voucherView.setPaymentMethodInfo(method);
                form = voucherView;
            }
            if (form != null) {
                form.setVisibility(GONE);
                // Stored under a tag key so it stays apart from the method kept in the plain tag.
                choice.setTag(R.id.rgPaymentMethods, form);
                methodsGroup.addView(form);
            }
        }
        methodsGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton choice = group.findViewById(checkedId);
            // A cleared check (id -1) finds no view and is ignored.
            if (choice == null) {
                return;
            }
            // Forms sit in the group beside the buttons, so every child's keyed tag is checked and
            // only the checked button's form is shown.
            for (int i = 0; i < group.getChildCount(); i++) {
                Object form = group.getChildAt(i).getTag(R.id.rgPaymentMethods);
                if (form instanceof View) {
                    ((View) form).setVisibility(group.getChildAt(i) == choice ? VISIBLE : GONE);
                }
            }
            // Re-checking the same button fires no change, so previous here always differs from
            // the new choice.
            PaymentMethod previous = selected;
            selected = (PaymentMethod) choice.getTag();
            if (previous != null) {
                listener.onPaymentMethodSelected(previous, false);
            }
            listener.onPaymentMethodSelected(selected, true);
        });
        // A lone method is checked at once, which runs the listener above and opens its form.
        if (paymentMethods.size() == 1) {
            ((RadioButton) methodsGroup.getChildAt(0)).setChecked(true);
        }
    }

    /** The card form, or null when no card method is offered. */
    public CreditCardView getCreditCardView() {
        return creditCardView;
    }

    /** The voucher form, or null when no voucher method is offered. */
    public VoucherView getVoucherView() {
        return voucherView;
    }

    public void setSaveButtonEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    public boolean isSaveButtonEnabled() {
        return saveButton.isEnabled();
    }

    public void setSaveButtonClickable(boolean clickable) {
        saveButton.setClickable(clickable);
    }

    public void setSaveButtonContentDescription(String description) {
        saveButton.setContentDescription(description);
    }

    public void setSaveButtonContentDescription(int descriptionRes) {
        saveButton.setContentDescription(getContext().getString(descriptionRes));
    }
}
