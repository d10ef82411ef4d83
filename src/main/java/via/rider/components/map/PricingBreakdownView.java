package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import via.rider.frontend.entity.proposal.PriceBreakdown;
import via.rider.frontend.entity.proposal.PriceCategory;
import via.rider.frontend.entity.proposal.PriceOption;
import viavan.rider.R;

/** How a proposal's price is made up, with a button back to the proposals. */
class PricingBreakdownView extends LinearLayout {

    private final TextView title;

    public PricingBreakdownView(Context context) {
        this(context, null);
    }

    public PricingBreakdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_pricing_breakdown, this, true);
        title = findViewById(R.id.tvPricingBreakdownTitle);
    }

    public void setGoToProposalsButtonClickListener(OnClickListener listener) {
        findViewById(R.id.btnGoToProposals).setOnClickListener(listener);
    }

    /** Shows the breakdown of the chosen price option (the model carries no parts yet); the title says whether the ride is shared. */
    public void setPriceBreakdown(PriceBreakdown priceBreakdown, PriceOption priceOption, PriceCategory priceCategory, boolean isShared) {
        title.setText(isShared ? R.string.pricing_breakdown_shared_title : R.string.pricing_breakdown_private_title);
    }
}
