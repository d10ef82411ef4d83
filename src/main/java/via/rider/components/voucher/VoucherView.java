package via.rider.components.voucher;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import via.rider.components.TextChangeListener;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.listeners.ResultCallback;
import viavan.rider.R;

/**
 * The voucher form: the code field and, when the method names one, a link to buy a voucher. The
 * code listener hears the code after each change; the link listener gets the purchase link.
 */
public class VoucherView extends LinearLayout {

    private final EditText codeField;
    private final TextView purchaseLink;
    private PaymentMethod paymentMethodInfo;
    private ResultCallback<String> codeChangeListener;
    private ResultCallback<String> voucherLinkClickListener;

    public VoucherView(Context context) {
        this(context, null);
    }

    public VoucherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_voucher, this, true);
        codeField = findViewById(R.id.etVoucherCode);
        purchaseLink = findViewById(R.id.tvVoucherPurchaseLink);
        codeField.addTextChangedListener(new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (codeChangeListener != null) {
                    codeChangeListener.onResult(getVoucherCode());
                }
            }
        });
        purchaseLink.setOnClickListener(v -> {
            if (voucherLinkClickListener != null && paymentMethodInfo != null) {
                voucherLinkClickListener.onResult(paymentMethodInfo.getPurchaseLink());
            }
        });
    }

    /** The voucher method this form is for; shows its purchase link when it has one. */
    public void setPaymentMethodInfo(PaymentMethod paymentMethod) {
        paymentMethodInfo = paymentMethod;
        boolean hasLink = paymentMethod != null && !TextUtils.isEmpty(paymentMethod.getPurchaseLink());
        purchaseLink.setVisibility(hasLink ? VISIBLE : GONE);
        if (hasLink && !TextUtils.isEmpty(paymentMethod.getPurchaseLinkText())) {
            purchaseLink.setText(paymentMethod.getPurchaseLinkText());
        }
    }

    public PaymentMethod getPaymentMethodInfo() {
        return paymentMethodInfo;
    }

    /** The code as typed, without surrounding spaces. */
    public String getVoucherCode() {
        return codeField.getText().toString().trim();
    }

    public void setCodeChangeListener(ResultCallback<String> listener) {
        codeChangeListener = listener;
    }

    public void setVoucherLinkClickListener(ResultCallback<String> listener) {
        voucherLinkClickListener = listener;
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        codeField.setOnEditorActionListener(listener);
    }

    /** Puts the cursor in the code field. */
    public void activate() {
        codeField.requestFocus();
    }
}
