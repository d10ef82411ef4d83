/*
 * Shows one purchasable subscription product: photo, header, price, tax note, details, terms link
 * and a purchase button. The host passes data through setSubscriptionData, which also logs an
 * impression; every setter and view creation funnels into updateViews, which shows a progress
 * layout until both the view and data exist. Taps on the button and terms link go to the host
 * activity, which must implement SubscriptionDetailsListener, alongside analytics events carrying
 * the eventInfo attributes.
 */
package via.rider.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mparticle.MParticle;

import java.util.Map;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.SizeAdjustingTextView;
import via.rider.frontend.response.ProductCardResponse;
import via.rider.listeners.SubscriptionDetailsListener;
import via.rider.util.Analytics;
import via.rider.util.LogoLoader;
import via.rider.util.Logger;

import viavan.rider.R;

public class SubscriptionDetailsFragment extends Fragment {
    private final Logger logger = Logger.getLogger(SubscriptionDetailsFragment.class);

    private ImageView photo;

    private CustomTextView optionExplanation;

    private CustomTextView price;

    private CustomTextView taxIncluded;

    private SizeAdjustingTextView subHeader;

    private CustomTextView mainDetails;

    private CustomTextView secondaryDetails;

    private CustomTextView termsOfService;

    private CustomButton purchaseButton;

    private View divider;

    private View progressLayout;

    private ProductCardResponse subscription;
    /**
     * Starts true; setPurchaseEnabled changes it and redraws so the button's enabled state
     * follows.
     */
    private boolean purchaseEnabled = true;

    private SubscriptionDetailsListener listener;
    /**
     * Attributes sent with the impression and purchase events, stored as passed in to
     * setSubscriptionData.
     */
    private Map<String, String> eventInfo;

    /**
     * Only drops the data; the views keep the last product until the next updateViews, which then
     * shows the progress layout.
     */
    public void clearSubscription() {
        subscription = null;
    }

    /**
     * Returns the product color or colorPrimary. A value without '#' gets one first, so "1A2B3C"
     * parses as "#1A2B3C"; a null color or an unparsable string throws inside the try, is logged,
     * and leaves -1, which selects colorPrimary.
     */
    private int resolveColor() {
        int color = -1;
        try {
            String colorStr = subscription.getColor();
            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }

            color = Color.parseColor(colorStr);
        } catch (Exception e) {
            logger.e(String.format("Can't parse %1$s as a color", subscription.getColor()));
        }

        if (color == -1) {
            return ContextCompat.getColor(getContext(), R.color.colorPrimary);
        }

        return color;
    }

    private void trackItemImpression() {
        Analytics.logEventWithAttributes(
                "viapass_item_impression",
                MParticle.EventType.Other,
                eventInfo
        );
    }

    private void trackPurchaseClick() {
        Analytics.logEventWithAttributes(
                "viapass_purchase_click",
                MParticle.EventType.Transaction,
                eventInfo
        );
    }

    /**
     * Shows the progress layout and stops when data is missing, touching views only when added
     * because they are bound in onViewCreated.
     */
    private void updateViews() {
        if (!isAdded() || subscription == null) {
            if (isAdded()) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (!TextUtils.isEmpty(subscription.getImageUrl())) {
            loadPhoto(subscription.getImageUrl(), photo);
        } else {
            photo.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subscription.getHeader())) {
            optionExplanation.setText(subscription.getHeader());
            optionExplanation.setVisibility(View.VISIBLE);
        } else {
            optionExplanation.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subscription.getPrice())) {
            price.setText(subscription.getPrice());
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }

        // The tax note is shown only when isIncludeTax is false.
        taxIncluded.setVisibility(subscription.isIncludeTax() ? View.GONE : View.VISIBLE);

        if (resolveColor() != -1) {
            price.setTextColor(resolveColor());
            taxIncluded.setTextColor(resolveColor());
        }

        // Handlers are rebound on every redraw and read subscription when tapped, so they act on
        // the product current at that moment.
        purchaseButton.setOnClickListener(this::onPurchaseClicked);
        purchaseButton.setEnabled(purchaseEnabled);

        if (!TextUtils.isEmpty(subscription.getSubHeader())) {
            subHeader.setText(subscription.getSubHeader());
            subHeader.setVisibility(View.VISIBLE);
        } else {
            subHeader.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subscription.getMainDetails())) {
            mainDetails.setText(subscription.getMainDetails());
            mainDetails.setVisibility(View.VISIBLE);
        } else {
            mainDetails.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subscription.getSecondaryDetails())) {
            secondaryDetails.setText(subscription.getSecondaryDetails());
            secondaryDetails.setVisibility(View.VISIBLE);
        } else {
            secondaryDetails.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subscription.getTermsStr())) {
            termsOfService.setText(subscription.getTermsStr());
            termsOfService.setVisibility(View.VISIBLE);
            // The divider follows the terms link visibility.
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            termsOfService.setVisibility(View.GONE);
        }

        termsOfService.setOnClickListener(this::openTerms);

        // Reached only with data and a bound view, so the progress layout hides once content is in
        // place.
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host implements
        // SubscriptionDetailsListener; both click handlers call it without a null check.
        listener = (SubscriptionDetailsListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photo = view.findViewById(R.id.ivSubscriptionPhoto);
        optionExplanation = view.findViewById(R.id.tvSubscriptionOptionExplanation);
        price = view.findViewById(R.id.tvPrice);
        taxIncluded = view.findViewById(R.id.tvTaxIncluded);
        subHeader = view.findViewById(R.id.tvSubHeader);
        mainDetails = view.findViewById(R.id.tvMainDetails);
        secondaryDetails = view.findViewById(R.id.tvSecondaryDetails);
        termsOfService = view.findViewById(R.id.btnTermsOfService);
        purchaseButton = view.findViewById(R.id.btnPurchase);
        progressLayout = view.findViewById(R.id.progress_layout);
        divider = view.findViewById(R.id.divider);

        // Draws data supplied before the view existed, or shows progress if none has arrived.
        updateViews();
    }

    /**
     * The impression is logged on every call, even when the fragment is not yet added and the
     * views are drawn later.
     */
    public void setSubscriptionData(ProductCardResponse subscriptionData, Map<String, String> eventInfo) {
        this.subscription = subscriptionData;
        this.eventInfo = eventInfo;
        trackItemImpression();
        updateViews();
    }

    public void setPurchaseEnabled(boolean enabled) {
        purchaseEnabled = enabled;
        updateViews();
    }

    private void openTerms(View view) {
        Analytics.logEvent("viapass_item_terms_link_click");
        // Expects subscription to be non-null; passes the current product's terms link and its
        // label.
        listener.onTermsClicked(subscription.getTermsLink(), subscription.getTermsStr());
    }

    private void onPurchaseClicked(View view) {
        trackPurchaseClick();
        listener.onPurchaseClicked(subscription.getId());
    }

    /**
     * Has no isAdded check of its own; it is reached only from updateViews, which checks first.
     */
    private void loadPhoto(@Nullable String url, ImageView target) {
        target.setVisibility(View.VISIBLE);
        LogoLoader.loadLogo(url, target, new SubscriptionPhotoLoadCallback(this, target));
    }
}
