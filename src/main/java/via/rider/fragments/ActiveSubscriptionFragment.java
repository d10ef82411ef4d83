/*
 * Shows the rider's active subscription card, lets the rider toggle auto-renew and, behind a
 * feature flag, pick a payment method. Data arrives through setSubscription and setBuyInfo, each
 * of which stores its object and redraws the matching views. Both objects are saved to and
 * restored from the instance state bundle so they survive recreation. Tapping the info row slides
 * the auto-renew check panel in from the right edge, the close arrow slides it back out, and
 * AutoRenewAnimationListener restores the row afterwards. Tapping the check flips it at once, then
 * a confirmation dialog either reports to the host listener or flips it back.
 */
package via.rider.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import via.rider.ViaRiderApplication;
import via.rider.activities.ProfilePaymentView;
import via.rider.analytics.screen.ScreenName;
import via.rider.components.AutofitTextView;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.config.AccountManager;
import via.rider.config.FeatureFlags;
import via.rider.frontend.entity.subscription.ActiveSubscription;
import via.rider.frontend.entity.subscription.SubscriptionBuyInfo;
import via.rider.listeners.ActiveSubscriptionListener;
import via.rider.util.AccountUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LogoLoader;
import via.rider.util.Logger;
import via.rider.util.SlideInterpolator;

import viavan.rider.R;

public class ActiveSubscriptionFragment extends Fragment implements View.OnClickListener {
    /**
     * Package-visible so BrandImageLoadCallback can log its load failures through it.
     */
    static final Logger logger = Logger.getLogger(ActiveSubscriptionFragment.class);

    private ImageView brandImage;

    private ImageView rideCreditBackground;

    private CustomTextView title;

    private AutofitTextView expirationTerm;

    private AutofitTextView info;

    /**
     * Package-visible, like autoRenewCheckLayout, because AutoRenewAnimationListener reads both to
     * restore them when the slide-out ends or is cancelled.
     */
    RelativeLayout autoRenewInfoLayout;

    RelativeLayout autoRenewCheckLayout;

    private View progressLayout;

    private CustomTextView autoRenewInfoHeader;

    private CustomTextView autoRenewInfoDescription;

    private CustomTextView autoRenewCheckHeader;

    private CustomTextView autoRenewCheckDescription;

    private CheckableImageView autoRenewCheck;

    private ImageView closeArrow;

    private CustomTextView purchasedText;


    private ProfilePaymentView paymentView;

    private String autoRenewConfirmation;

    /**
     * Desired auto-renew state; updateAutoRenewCheck copies it onto the check view, while the
     * click flow and isAutoRenewEnabled read the view instead of this field.
     */
    private boolean autoRenewActive;
    /**
     * Width in pixels of the default display, captured in onAttach; used as the off-screen x
     * position for both check panel slides.
     */
    private int screenWidth;

    /**
     * Host activity callback, left null when the attached context does not implement the
     * interface, so each use checks it first.
     */
    private ActiveSubscriptionListener listener;

    private ActiveSubscription subscription;
    private SubscriptionBuyInfo buyInfo;

    /**
     * Moves the check panel from x 0 to the screen's right edge over 300 ms; the listener then
     * hides it and makes the info row tappable again.
     */
    private void slideOutAutoRenewInfo() {
        float right = screenWidth;
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(autoRenewCheckLayout, "x", 0, right);
        slideAnimator.setDuration(300);
        slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        slideAnimator.start();

        // The listener acts only on end and cancel, which come after start() returns, so attaching
        // it here still catches them.
        slideAnimator.addListener(new AutoRenewAnimationListener(this));
    }

    /**
     * Replaces any server header placed by updateAutoRenewTexts with the activated or deactivated
     * resource text, so whichever of the two runs last decides the info header.
     */
    private void updateAutoRenewCheck() {
        if (!isAdded()) {
            return;
        }

        autoRenewCheck.setChecked(autoRenewActive);
        autoRenewInfoHeader.setText(getResources().getText(autoRenewActive ? R.string.autorenew_is_activated : R.string.autorenew_is_deactivated));
    }

    /**
     * Reads buyInfo without a null check, so while the fragment is added buyInfo must already be
     * set or restored. Each server text replaces the layout default only when non-empty, and the
     * subheader goes to both the info row and the check panel.
     */
    private void updateAutoRenewTexts() {
        if (!isAdded()) {
            return;
        }

        autoRenewConfirmation = buyInfo.getAutoRenewConfirmationText();
        if (!TextUtils.isEmpty(buyInfo.getAutoRenewHeader())) {
            autoRenewInfoHeader.setText(buyInfo.getAutoRenewHeader());
        }

        if (!TextUtils.isEmpty(buyInfo.getAutoRenewHeaderInternal())) {
            autoRenewCheckHeader.setText(buyInfo.getAutoRenewHeaderInternal());
        }

        if (!TextUtils.isEmpty(buyInfo.getAutoRenewSubheader())) {
            autoRenewInfoDescription.setText(buyInfo.getAutoRenewSubheader());
            autoRenewCheckDescription.setText(buyInfo.getAutoRenewSubheader());
        }
    }

    /**
     * Returns early until both the view exists and data was supplied; setSubscription before view
     * creation just stores the object for onViewCreated to draw.
     */
    private void updateSubscriptionViews() {
        if (!isAdded() || subscription == null) {
            return;
        }

        String titleText = subscription.getTitle();
        String expirationTermText = subscription.getExpirationTerm();
        String infoText = subscription.getInfo();

        if (!TextUtils.isEmpty(subscription.getHeaderImageUrl())) {
            loadBrandImage(subscription.getHeaderImageUrl(), brandImage);
        } else {
            brandImage.setVisibility(View.GONE);
        }

        // Each text view is hidden when its text is null or empty and also given an empty string,
        // so no earlier subscription's text remains in it.
        title.setVisibility(!TextUtils.isEmpty(titleText) ? View.VISIBLE : View.GONE);
        title.setText(TextUtils.isEmpty(titleText) ? "" : titleText);

        expirationTerm.setVisibility(!TextUtils.isEmpty(expirationTermText) ? View.VISIBLE : View.GONE);
        expirationTerm.setText(TextUtils.isEmpty(expirationTermText) ? "" : expirationTermText);

        info.setVisibility(!TextUtils.isEmpty(infoText) ? View.VISIBLE : View.GONE);
        info.setText(TextUtils.isEmpty(infoText) ? "" : infoText);
    }

    /**
     * Does nothing when the auto-renew flag is off, matching onViewCreated hiding the info row in
     * that case.
     */
    private void showAutoRenewInfo() {
        if (!FeatureFlags.viaPassAutoRenew.isEnabled()) {
            return;
        }

        float right = screenWidth;
        autoRenewCheckLayout.setVisibility(View.VISIBLE);
        // The info row stays unclickable while the panel is out, so another tap cannot restart the
        // slide-in; AutoRenewAnimationListener re-enables it after slide-out.
        autoRenewInfoLayout.setClickable(false);

        // Slides from the right edge (x = screenWidth) to x 0 over 700 ms.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(autoRenewCheckLayout, "x", right, 0);
        slideAnimator.setDuration(700);
        slideAnimator.setInterpolator(new SlideInterpolator());
        slideAnimator.start();
    }

    /**
     * Casts the host activity to ViaRiderActivity, so the host must be one; the last argument
     * tells the selector whether the payment row is currently shown.
     */
    public void openPaymentSelector() {
        AccountUtils.showPaymentMethodSelection((via.rider.activities.ViaRiderActivity) getActivity(), ScreenName.ViaPassActive, paymentView.getVisibility() == View.VISIBLE);
    }

    public void refreshPaymentView() {
        AccountUtils.updatePaymentView(getContext(), paymentView, false, true, true, false);
    }

    /**
     * Runs before onViewCreated, so listener and screenWidth are ready when the view is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActiveSubscriptionListener) {
            listener = (ActiveSubscriptionListener) context;
        }

        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        final Display display = windowManager.getDefaultDisplay();

        Point outPoint = new Point();
        display.getSize(outPoint);

        // For example a 1080 by 1920 display gives screenWidth 1080, the x at which the panel sits
        // fully past the right edge.
        screenWidth = outPoint.x;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCheckAutoRenew:
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                logger.debug("VIAPASS_DEBUG, click on autorenew");

                // Worked flow: with the check off, a tap records autoRenewWasActive false and
                // flips the check on at once; with no progress showing, the activation dialog
                // opens, No flips it back off, Yes leaves it on and calls onAutoRenewConfirmed.
                // Cancelling from on runs the same way in reverse.
                boolean autoRenewWasActive = autoRenewCheck.isChecked();
                setAutoRenewActive(!autoRenewCheck.isChecked());
                AccountManager account = ViaRiderApplication.getInstance().getSettingsManager();

                // While the progress layout is visible the tap is undone by flipping the check
                // straight back, and no dialog opens.
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    setAutoRenewActive(!autoRenewCheck.isChecked());
                } else if (!autoRenewWasActive) {
                    DialogUtils.showConfirmationDialog(getActivity(),
                            getString(R.string.viapass_autorenew_confirmation_text, account.getServiceName()),
                            getString(R.string.yes),
                            (dialogInterface, i) -> {
                                logger.debug("Confirm autorenew activation");
                                if (listener != null) {
                                    listener.onAutoRenewConfirmed();
                                }
                            },
                            getString(R.string.no),
                            (dialogInterface, i) -> {
                                logger.debug("Decline autorenew activation");
                                setAutoRenewActive(!autoRenewCheck.isChecked());
                            },
                            false
                    );
                } else if (autoRenewWasActive) {
                    DialogUtils.showConfirmationDialog(getActivity(),
                            getString(R.string.viapass_autorenew_cancellation_text, account.getServiceName()),
                            getString(R.string.yes),
                            (dialogInterface, i) -> {
                                logger.debug("Confirm autorenew cancellation");
                                if (listener != null) {
                                    listener.onAutoRenewConfirmed();
                                }
                            },
                            getString(R.string.no),
                            (dialogInterface, i) -> {
                                logger.debug("Decline autorenew cancellation");
                                setAutoRenewActive(!autoRenewCheck.isChecked());
                            },
                            false
                    );
                } else if (listener != null) {
                    listener.onAutoRenewConfirmed();
                }

                break;

            case R.id.ivCloseArrow:
                slideOutAutoRenewInfo();

                break;

            case R.id.rlAutoRenewInfo:
                showAutoRenewInfo();

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_subscription, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keys must match those read in onViewCreated; both objects go into the bundle as
        // Serializable.
        outState.putSerializable("subscription_buy_info", buyInfo);
        outState.putSerializable("subscription", subscription);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores before the views are bound so the update calls at the end draw the saved data;
        // without a bundle, values already passed to the setters are kept.
        if (savedInstanceState != null) {
            buyInfo = (SubscriptionBuyInfo) savedInstanceState.getSerializable("subscription_buy_info");
            subscription = (ActiveSubscription) savedInstanceState.getSerializable("subscription");
        }


        progressLayout = view.findViewById(R.id.progress_layout);
        brandImage = view.findViewById(R.id.ivBrand);
        rideCreditBackground = view.findViewById(R.id.ivRideCreditBackground);
        title = view.findViewById(R.id.tvSubscriptionTitle);
        expirationTerm = view.findViewById(R.id.tvSubscriptionExpirationTerm);
        info = view.findViewById(R.id.tvSubscriptionInfo);
        autoRenewInfoLayout = view.findViewById(R.id.rlAutoRenewInfo);
        autoRenewCheckLayout = view.findViewById(R.id.rlAutoRenewCheck);
        autoRenewInfoHeader = view.findViewById(R.id.tvAutoRenewInfoHeader);
        autoRenewInfoDescription = view.findViewById(R.id.tvAutoRenewInfoDescription);
        autoRenewCheck = view.findViewById(R.id.ivCheckAutoRenew);
        autoRenewCheckHeader = view.findViewById(R.id.tvAutoRenewCheckHeader);
        autoRenewCheckDescription = view.findViewById(R.id.tvAutoRenewCheckDescription);
        closeArrow = view.findViewById(R.id.ivCloseArrow);
        purchasedText = view.findViewById(R.id.tvPurchasedViaPass);

        paymentView = view.findViewById(R.id.profileActiveViaPassPaymentView);
        // With payment profiles off, the payment row and its divider are hidden; otherwise the row
        // gets a selector click handler only when a host listener exists, cannot switch profiles,
        // and is filled at once.
        if (!FeatureFlags.viaPassPaymentProfiles.isActive()) {
            view.findViewById(R.id.profileDivider).setVisibility(View.GONE);
            paymentView.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.profileDivider).setVisibility(View.VISIBLE);
            if (listener != null) {
                paymentView.setPaymentMethodClickListener(view1 -> openPaymentSelector());
            }
            paymentView.setProfilesSwitchable(false);
            refreshPaymentView();
        }

        closeArrow.setOnClickListener(this);
        autoRenewCheck.setOnClickListener(this);
        autoRenewInfoLayout.setOnClickListener(this);

        // The info row and first divider follow the auto-renew flag, the same flag
        // showAutoRenewInfo checks.
        autoRenewInfoLayout.setVisibility(FeatureFlags.viaPassAutoRenew.isEnabled() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.firstDivider).setVisibility(FeatureFlags.viaPassAutoRenew.isEnabled() ? View.VISIBLE : View.GONE);

        AccountManager accountManager = ViaRiderApplication.getInstance().getSettingsManager();
        purchasedText.setText(getString(R.string.viapass_purchased, accountManager.getServiceName()));

        // TextView.setLetterSpacing exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            expirationTerm.setLetterSpacing(.05f);
            autoRenewCheckDescription.setLetterSpacing(.05f);
            info.setLetterSpacing(0.05f);
            autoRenewInfoDescription.setLetterSpacing(0.05f);
        }

        // Texts run before the check, so at startup the check's resource header wins over the
        // server header; subscription views are drawn last.
        updateAutoRenewTexts();
        updateAutoRenewCheck();
        updateSubscriptionViews();
    }

    public void setSubscription(ActiveSubscription dataResponse) {
        subscription = dataResponse;
        updateSubscriptionViews();
    }

    /**
     * Reports false whenever the fragment is not added, otherwise the check view's current state.
     */
    public boolean isAutoRenewEnabled() {
        return isAdded() && autoRenewCheck.isChecked();
    }

    /**
     * Callable before the view exists: the field is kept, updateAutoRenewCheck returns early, and
     * onViewCreated draws it later.
     */
    public void setAutoRenewActive(boolean autoRenewActive) {
        this.autoRenewActive = autoRenewActive;
        updateAutoRenewCheck();
    }

    /**
     * Makes the view visible before loading so the callback can hide it again if loading fails.
     */
    private void loadBrandImage(@Nullable String url, ImageView target) {
        if (!isAdded()) {
            return;
        }

        target.setVisibility(View.VISIBLE);
        LogoLoader.loadLogo(url, target, new BrandImageLoadCallback(this, target));
    }

    /**
     * Stores the server texts and applies them, which can replace the info header last set by
     * updateAutoRenewCheck.
     */
    public void setBuyInfo(SubscriptionBuyInfo response) {
        buyInfo = response;
        updateAutoRenewTexts();
    }
}
