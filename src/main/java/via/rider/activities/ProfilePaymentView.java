/*
 * Custom view that inflates the payment layout and, in initViews, binds its card-info, card-name,
 * corporate-name, content and icon views. Public setters then change their text, visibility or
 * width. The setters read the bound fields, so they depend on initViews having run. Both
 * setCorporatePaymentVisibility and setCreditCardNameVisible set the card name's visibility, and
 * whichever call comes last wins.
 */
package via.rider.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import via.rider.components.BaseComponentView;
import via.rider.components.CustomTextView;

import viavan.rider.R;

public class ProfilePaymentView extends BaseComponentView {

    private CustomTextView creditCardInfoView;
    private CustomTextView corporateCCNameView;
    private View paymentContentLayout;
    private CustomTextView creditCardNameView;
    private View creditCardIconView;

    /**
     * When corporateVisible is true, only the corporate name shows. Otherwise card info shows, and
     * card name shows only if cardNameVisible is also true.
     */
    public void setCorporatePaymentVisibility(boolean corporateVisible, boolean cardNameVisible) {
        corporateCCNameView.setVisibility(corporateVisible ? View.VISIBLE : View.GONE);
        creditCardNameView.setVisibility(cardNameVisible && !corporateVisible ? View.VISIBLE : View.GONE);
        creditCardInfoView.setVisibility(corporateVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.payment_component;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.creditCardInfoView = findViewById(R.id.tvProfileCCInfo);
        this.corporateCCNameView = findViewById(R.id.tvCCName);
        this.paymentContentLayout = findViewById(R.id.flPaymentContent);
        this.creditCardNameView = findViewById(R.id.tvProfileCCName);
        this.creditCardIconView = findViewById(R.id.ivProfileCCIcon);
    }

    @Override // via.rider.components.BaseComponentView
    public void setFullWidth(boolean isFullWidth) {
        // super runs first; then only the content frame's width is changed here.
        super.setFullWidth(isFullWidth);
        if (isFullWidth) {
            // -1 is MATCH_PARENT, so the frame fills its parent's width.
            this.paymentContentLayout.getLayoutParams().width = -1;
        } else {
            // -2 is WRAP_CONTENT, so the frame shrinks to its content.
            this.paymentContentLayout.getLayoutParams().width = -2;
        }
    }

    public void setCreditCardNameVisible(boolean isVisible) {
        this.creditCardNameView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A null label is accepted, as in the other text setters below, and goes to setText unchanged.
     */
    public void setCorporateCCName(@Nullable String label) {
        this.corporateCCNameView.setText(label);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it through as
     * is.
     */
    public void setCreditCardIconVisibility(int visible) {
        this.creditCardIconView.setVisibility(visible);
    }

    public void setCreditCardInfo(@Nullable String creditCardInfo) {
        this.creditCardInfoView.setText(creditCardInfo);
    }

    public void setCreditCardName(@Nullable String name) {
        this.creditCardNameView.setText(name);
    }

    /**
     * The four constructors match the standard View constructors and only delegate to
     * BaseComponentView.
     */
    public ProfilePaymentView(Context context) {
        super(context);
    }

    public ProfilePaymentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ProfilePaymentView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public ProfilePaymentView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
