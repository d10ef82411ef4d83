/*
 * Inflates the card form and routes every edit of number, expiry or code through one text watcher
 * to onCardChanged. That method re-reads all three fields into a fresh CreditCardData, shows the
 * commuter benefit mark on a prefix match, and reports validity to the listener. Scanning only
 * fills the fields; the resulting edits run the same check.
 */
package via.rider.components.payment.creditcard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.card.payment.CreditCard;
import via.rider.card.model.CardExpiry;
import via.rider.components.TextChangeListener;
import viavan.rider.R;

/**
 * The card form: number, expiry (MM/YY) and security code, a button to scan the card, and a mark
 * shown while the number belongs to a commuter benefit card. After each change the listener hears
 * whether the card is complete and valid.
 */
public class CreditCardView extends LinearLayout {

    public interface CardFilledListener {
        void onCardFilled(boolean isFilled);
    }

    private final EditText number;
    private final EditText expiry;
    private final EditText cvv;
    private final TextView commuterBenefit;
    /**
     * Never null, since the setter swaps null for an empty list; empty means the mark stays
     * hidden.
     */
    private List<String> commuterBenefitBins = new ArrayList<>();
    private CardFilledListener cardFilledListener;

    public CreditCardView(Context context) {
        this(context, null);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_credit_card, this, true);
        number = findViewById(R.id.etCardNumber);
        expiry = findViewById(R.id.etCardExpiry);
        cvv = findViewById(R.id.etCardCvv);
        commuterBenefit = findViewById(R.id.tvCommuterBenefitCard);
        TextChangeListener watcher = new TextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                onCardChanged();
            }
        };
        number.addTextChangedListener(watcher);
        expiry.addTextChangedListener(watcher);
        cvv.addTextChangedListener(watcher);
    }

    public CreditCardData getCreditCard() {
        // Built anew on each call from the current field text, so it is a snapshot that later
        // edits don't change.
        return new CreditCardData(number.getText().toString(), CardExpiry.parse(expiry.getText().toString()), cvv.getText().toString());
    }

    public void setCardFilledListener(CardFilledListener listener) {
        cardFilledListener = listener;
    }

    public void setScanCardClickListener(OnClickListener listener) {
        findViewById(R.id.btnScanCard).setOnClickListener(listener);
    }

    /** Card number prefixes (BINs) of commuter benefit cards. */
    public void setCommuterBenefitBins(List<String> bins) {
        commuterBenefitBins = bins == null ? new ArrayList<>() : bins;
        // Rechecks at once so the mark matches the new prefixes without waiting for an edit.
        onCardChanged();
    }

    public void setOnEditListenerToCvv(TextView.OnEditorActionListener listener) {
        cvv.setOnEditorActionListener(listener);
    }

    /** Fills the form from a scanned card. */
    public void setScannedCardResults(CreditCard card) {
        number.setText(card.cardNumber);
        // A scan without both month and year leaves the field as typed; month 3 and year 2027
        // become 03/27.
        if (card.expiryMonth > 0 && card.expiryYear > 0) {
            expiry.setText(String.format(Locale.US, "%02d/%02d", card.expiryMonth, card.expiryYear % 100));
        }
        // A null scanned code keeps whatever was typed.
        if (card.cvv != null) {
            cvv.setText(card.cvv);
        }
    }

    /** Puts the cursor in the number field. */
    public void activate() {
        number.requestFocus();
    }

    private void onCardChanged() {
        String digits = getCreditCard().getCardNumber().getValue();
        boolean commuter = false;
        for (String bin : commuterBenefitBins) {
            // Empty prefixes are skipped, since every number starts with the empty string; prefix
            // 1234 marks a number starting 12345.
            commuter |= !bin.isEmpty() && digits.startsWith(bin);
        }
        commuterBenefit.setVisibility(commuter ? VISIBLE : GONE);
        // Sent on every change, including from setCommuterBenefitBins, even when validity is
        // unchanged.
        if (cardFilledListener != null) {
            cardFilledListener.onCardFilled(getCreditCard().isValid());
        }
    }
}
