/*
 * Dialog that breaks down a ride's price from a PricingInfoResponse. The constructor converts the
 * scheme's base price from cents, and the setters store the passenger count, the passenger cost
 * and the miles. onCreate looks up every view and calls bindPricing, which formats the amounts
 * with the response's currency. It shows the passengers row and exactly one of three rows: promo,
 * peak/night or base price. The close icon dismisses the dialog through close().
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.pricing.PricingType;
import via.rider.frontend.response.PricingInfoResponse;

import viavan.rider.R;

/**
 * Pricing Information Dialog
 */
public class PricingInfoDialog extends NoTitleDialog implements View.OnClickListener {
    private PricingInfoResponse pricing;
    private Activity activity;
    /**
     * Set through setMiles; shown only inside the distance row.
     */
    private double miles;
    private float cost = 0;
    private float total = 0;
    /**
     * Read in bindPricing to choose the passengers icon and whether the passengers row is shown.
     */
    private int passengers = 0;
    private float distanceCost = 0;
    private float basePrice = 0;

    private LinearLayout passengersLayout, peakNightLayout, promoLayout, basePriceLayout, distanceLayout;
    private ImageView passengersIcon, closeButton;
    private CustomTextView totalView, typeView, typeCostView, distanceView, distanceCostView, passengersView, passengersCostView, promoCostView, basePriceCostView;

    public PricingInfoDialog(Activity context, PricingInfoResponse pricing) {
        super(context, R.style.CustomDialogTheme);
        activity = context;
        this.pricing = pricing;
        // Cents are divided by 100f, so 250 cents becomes 2.5 in the display currency.
        basePrice = pricing.getScheme().getBasePriceCents() / 100f;
    }

    /**
     * Bind dialog elements to ui
     */
    private void bindPricing() {
        // The setters must be called before the dialog is created, since this method reads the
        // fields once, from onCreate.
        closeButton.setOnClickListener(this);

        if (distanceCost > 0) {
            distanceView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_miles, miles));
            distanceCostView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost, distanceCost, pricing.getCurrency()));
            distanceLayout.setVisibility(View.VISIBLE);
        }

        totalView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_total, total, pricing.getCurrency()));
        passengersCostView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost, cost, pricing.getCurrency()));
        passengersView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_riders, passengers));

        // the icon shows the passengers in addition to the rider
        switch (passengers) {
            case 2:
                passengersIcon.setImageResource(R.drawable.ic_pricing_passengers_1);
                break;
            case 3:
                passengersIcon.setImageResource(R.drawable.ic_pricing_passengers_2);
                break;
            case 4:
                passengersIcon.setImageResource(R.drawable.ic_pricing_passengers_3);
                break;
            default:
                break;
        }

        // A count of 0 or 1 hides the passengers row; counts above 4 show the row with the icon
        // left at its layout default.
        passengersLayout.setVisibility(passengers > 1 ? View.VISIBLE : View.GONE);

        // The price change is converted from cents the same way as the base price.
        float priceChange = pricing.getScheme().getPriceChangeCents() / 100f;
        PricingType pricingType = PricingType.NA.getPricingType(pricing.getPricingType());

        // The type string is compared without regard to case. "decrease" shows the promo row,
        // while "increase" shows the peak/night row only for PEAK or NIGHT pricing. Any other
        // combination, such as "increase" with a different pricing type, falls back to the base
        // price row.
        if (pricing.getScheme().getPriceChangeType().equalsIgnoreCase("decrease")) {
            promoCostView.setText(String.format(getContext().getString(R.string.promo_cost),
                    ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost, priceChange, pricing.getCurrency())));
            promoLayout.setVisibility(View.VISIBLE);
        } else if (pricing.getScheme().getPriceChangeType().equalsIgnoreCase("increase") &&
                (pricingType == PricingType.PEAK || pricingType == PricingType.NIGHT)) {
            typeCostView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost, priceChange, pricing.getCurrency()));
            typeView.setText(pricingType.getText());
            peakNightLayout.setVisibility(View.VISIBLE);
        } else {
            basePriceLayout.setVisibility(View.VISIBLE);
            basePriceCostView.setText(ViaRiderApplication.getInstance().getString(R.string.pricing_view_cost, basePrice, pricing.getCurrency()));
        }
    }

    /**
     * Like the other setters, this only stores the value and does not rebind the views after
     * creation.
     */
    public void setMiles(double miles) {
        this.miles = miles;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is registered with this listener, so any other view id is ignored.
        if (view.getId() == R.id.ivCloseDialog) {
            close();
        }
    }

    /**
     * Correctly sets dialog when created
     *
     * @param savedInstanceState The old state of the activity from onSaveInstanceState(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pricing_info_dialog);

        // Setting the status bar color needs API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        passengersLayout = findViewById(R.id.passengers_ll);
        peakNightLayout = findViewById(R.id.ll_peak_night_info);
        promoLayout = findViewById(R.id.ll_promote_info);
        basePriceLayout = findViewById(R.id.ll_base_price_info);
        distanceLayout = findViewById(R.id.ll_distance_info);
        passengersIcon = findViewById(R.id.iv_additional_passengers);
        closeButton = findViewById(R.id.ivCloseDialog);
        totalView = findViewById(R.id.tv_pricing_info_total);
        typeView = findViewById(R.id.tv_pricing_info_type);
        typeCostView = findViewById(R.id.tv_pricing_info_type_cost);
        distanceView = findViewById(R.id.tv_pricingi_info_distance);
        distanceCostView = findViewById(R.id.tv_pricingi_info_distance_cost);
        passengersView = findViewById(R.id.tv_prcing_info_passengers);
        passengersCostView = findViewById(R.id.tv_prcing_info_passengers_cost);
        promoCostView = findViewById(R.id.tv_prcing_info_promo_cost);
        basePriceCostView = findViewById(R.id.tv_base_price_info_cost);

        // bindPricing runs last because it uses every view found above.
        bindPricing();
    }

    /**
     * Closes Dialog
     */
    public void close() {
        // dismiss is called only when there is an activity that is not finishing and the dialog is
        // actually showing.
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
}
