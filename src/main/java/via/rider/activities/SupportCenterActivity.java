package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.concurrent.Callable;

import via.rider.analytics.EventTracker;
import via.rider.analytics.event.legal.LegalLinkEvent;
import via.rider.analytics.event.legal.PolicyClickEvent;
import via.rider.analytics.event.legal.TermsClickEvent;
import via.rider.adapters.SupportItemsAdapter;
import via.rider.components.CustomTextView;
import via.rider.components.DelayedClickListener;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.SupportActionInfo;
import via.rider.frontend.entity.support.enums.SupportActionType;
import via.rider.features.SupportActionsLoader;
import via.rider.config.FeatureFlags;
import via.rider.RiderConstants;
import via.rider.model.list.PaymentMethodBase;
import via.rider.model.list.DefaultPaymentMethod;
import via.rider.model.list.HeaderPaymentMethod;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.Logger;
import via.rider.util.VersionFormatter;
import via.rider.util.UiUtils;
import via.rider.util.Optional;
import via.rider.util.NetworkUtils;
import via.rider.util.DialogUtils;

import viavan.rider.R;

public class SupportCenterActivity extends BaseSupportActivity implements View.OnClickListener {

    final static Logger logger = Logger.create(SupportCenterActivity.class);

    private View mainLayout;
    private RelativeLayout progressLayout;
    private RecyclerView supportItemsList;
    private View supportOptionsLayout;
    private View aboutBottomPanel;
    /**
     * Set once in onCreate from the default display size; used only as measuring bounds for the
     * options and main layouts.
     */
    private int screenWidth;
    private int screenHeight;
    private CustomTextView versionView;
    private CustomTextView serverUrlView;
    private CustomTextView copyrightView;
    private CustomTextView termsOfUseView;
    private CustomTextView privacyPolicyView;
    private CustomTextView additionalLinkView;
    private SupportItemsAdapter supportItemsAdapter;
    private LinearLayout platformOptionsLayout;
    private LinearLayout platformsEmailButton;
    private ImageView platformLogo;
    ViewGroup followUsBar;
    private ImageView referFriendsIcon;

    /**
     * measure(0, 0) is UNSPECIFIED in both directions, so this returns the panel's natural content
     * height whatever its current layout params say.
     */
    private int getAboutPanelHeight() {
        aboutBottomPanel.measure(0, 0);
        return aboutBottomPanel.getMeasuredHeight();
    }

    /**
     * Measures the main layout at exactly the screen height, then subtracts the status bar and the
     * toolbar. For example, screen 1920, status bar 60 and toolbar 150 give 1710 when the main
     * layout measures to the full 1920.
     */
    private int getAvailableHeight() {
        toolbar.measure(0, 0);
        mainLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
        return mainLayout.getMeasuredHeight() - UiUtils.getStatusBarHeight(this) - toolbar.getMeasuredHeight();
    }

    private int getSupportOptionsHeight() {
        // The width is exactly the screen width, so wrapping text gets its real height; the height
        // is capped at the screen height.
        supportOptionsLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        return supportOptionsLayout.getMeasuredHeight();
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    }

    @Nullable
    @Override
    protected Long getRideIdOrNull() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_support_center;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    /**
     * With the toggle off, no request is made: the loader is cleared and the fallback panel
     * appears straight away.
     */
    final void refreshSupportOptions() {
        if (featureToggleRepository.showAdditionalSupportOptions()) {
            loadSupportActions(false);
        } else {
            setLoadingState(false);
            setAdditionalOptionsVisible(true);
        }
    }

    // Stretches the about panel to fill the screen when the options fit, otherwise lets the options take the space above it
    private void updateOptionsLayout(boolean isRefresh) {
        // The only caller passes whether the fallback panel is being shown, so the stretch branch
        // below can apply only when the action list is visible.
        int availableHeight = getAvailableHeight();
        int optionsHeight = getSupportOptionsHeight();
        int aboutPanelHeight = getAboutPanelHeight();
        // Example: available 1710, options 900 and about 400 gives 1710 >= 1300, so the options
        // keep 900 and the about panel grows to 810. With options at 1400, the else branch gives
        // the options 1710 - 400 = 1310 and leaves the about panel's params unchanged.
        if (availableHeight >= optionsHeight + aboutPanelHeight && !isRefresh) {
            supportOptionsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, optionsHeight));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aboutBottomPanel.getLayoutParams();
            params.height = availableHeight - optionsHeight;
            aboutBottomPanel.setLayoutParams(params);
        } else {
            supportOptionsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, availableHeight - aboutPanelHeight));
        }
    }

    /**
     * isRefresh picks the loading indicator and controls switching to the fallback. A refresh that
     * gets an empty list, an error or no network keeps the current screen. When no credentials are
     * stored, no loading state changes at all.
     */
    private void loadSupportActions(boolean isRefresh) {
        if (NetworkUtils.isNetworkConnected(this)) {
            Optional<Credentials> credentials = credentialsRepository.getCredentials();
            if (credentials.isPresent()) {
                setLoading(isRefresh, true);
                fetchSupportActions(
                        credentials.get(),
                        null,
                        supportActionsListResponse -> {
                            logger.debug("SupportCenter: get support actions list response");
                            if (supportActionsListResponse.getActions() != null && !supportActionsListResponse.getActions().isEmpty()) {
                                // Items go to the adapter in this order: one default item carrying
                                // the platform-logo flag, one header item, then one item per
                                // action. blockingGet returns at once because all three sources
                                // emit synchronously on the calling thread.
                                supportItemsAdapter = new SupportItemsAdapter(Observable.concat(
                                        Observable.fromCallable((Callable<PaymentMethodBase>) () -> new DefaultPaymentMethod(FeatureFlags.SupportCenterFeatures.isPlatformLogoEnabled())),
                                        Observable.fromCallable((Callable<HeaderPaymentMethod>) HeaderPaymentMethod::new),
                                        Observable.fromIterable(supportActionsListResponse.getActions())
                                                .map(action ->
                                                        new DefaultPaymentMethod(true, action))).toList().blockingGet(), this);
                                // A new layout manager is built for each new adapter because it is
                                // constructed with that adapter.
                                supportItemsList.setLayoutManager(new StickyLayoutManager(this, supportItemsAdapter));
                                supportItemsList.setAdapter(supportItemsAdapter);
                                setAdditionalOptionsVisible(false);
                            } else if (!isRefresh) {
                                setAdditionalOptionsVisible(true);
                            }
                            setLoading(isRefresh, false);
                        },
                        apiError -> {
                            logger.error("SupportCenter: get support actions list error");
                            if (!isRefresh) {
                                setAdditionalOptionsVisible(true);
                            }
                            setLoading(isRefresh, false);
                        });
            }
        } else {
            // An offline first load shows the dialog, switches to the fallback panel and clears
            // the loader; an offline refresh does none of these.
            if (!isRefresh) {
                DialogUtils.showNoConnectionDialog(this);
                setAdditionalOptionsVisible(true);
                setLoadingState(false);
            }
        }
    }

    /**
     * Swaps the whole main layout for the progress layout, unlike setProgressVisible, which only
     * overlays progress.
     */
    private void setLoadingState(boolean loading) {
        progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        mainLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void setAdditionalOptionsVisible(boolean isVisible) {
        supportItemsList.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        platformOptionsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The touch listener exists only while the panel is visible. A touch selects a new
        // email-type action whose other fields are all null, with the delay set by
        // RiderConstants.defaultTimeout.
        platformOptionsLayout.setOnTouchListener(isVisible ? new DelayedClickListener(view ->
                onSupportActionSelected(new SupportAction(null, null, null, new SupportActionInfo(SupportActionType.ActionTypeEmail, null, null), null)),
                RiderConstants.defaultTimeout) :
                null);
        // Relayout runs after every visibility change, because the options area's measured height
        // depends on which child is shown.
        updateOptionsLayout(isVisible);
    }

    @Override
    public void onClick(View view) {
            // The connectivity check comes first for every view, so offline even the legal links
            // show the offline dialog instead of opening.
            if (!NetworkUtils.isNetworkConnected(this)) {
                DialogUtils.showOfflineDialog(this, null);
            } else
            switch (view.getId()) {
                case R.id.llPlatformsEmailBtn:
                    logger.info("SupportCenter: click on platforms email");
                    sendSupportEmail(null, platformsEmailButton);
                    trackSupportInteraction("fallback_email");
                    break;
                case R.id.ivGoToReferFriends:
                    openSpreadTheLove();
                    break;
                case R.id.tvTermsOfUSe:
                    logger.info("SupportCenter: onTermsOfUseClick");
                    EventTracker.track(new TermsClickEvent(LegalLinkEvent.LegalLinkSource.SupportCenter));
                    launchActivity(
                            LegalAgreementsWebViewActivity.createTermsOfUseIntent(view.getContext(), riderConfigurationRepository));
                    break;
                case R.id.tvPrivacyPolicy:
                    logger.info("SupportCenter: onPrivacyPolicyClick");
                    EventTracker.track(new PolicyClickEvent(LegalLinkEvent.LegalLinkSource.SupportCenter));
                    launchActivity(
                            LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(view.getContext(), riderConfigurationRepository));
                    break;
                case R.id.tvAdditionalLink:
                    // The link is read again at click time; when it is null, the tap opens
                    // nothing.
                    FeatureFlags.SupportCenterFeatures.AdditionalLink toolModel = FeatureFlags.SupportCenterFeatures.getAdditionalLink();
                    if (toolModel != null) {
                        launchActivity(
                                LegalAgreementsWebViewActivity.createIntent(this, getResources().getString(toolModel.getTitleResId()), toolModel.getUrl()));
                    }
                    break;
                default:
                    break;
            }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen size is captured before any view is measured, since all three height helpers
        // depend on it.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        mainLayout = findViewById(R.id.llMainLayout);
        progressLayout = findViewById(R.id.rlProgressLayout);
        supportOptionsLayout = findViewById(R.id.llSupportOptions);
        supportItemsList = findViewById(R.id.rvSupportItemsList);
        aboutBottomPanel = findViewById(R.id.llAboutBottomPanel);

        followUsBar = findViewById(R.id.llBottomBarFollowUs);
        // The follow-us bar starts hidden regardless of later configuration here.
        followUsBar.setVisibility(View.GONE);

        platformLogo = findViewById(R.id.ivSupportPlatformLogo);
        platformLogo.setVisibility(FeatureFlags.SupportCenterFeatures.isPlatformLogoEnabled() ? View.VISIBLE : View.INVISIBLE);
        platformOptionsLayout = findViewById(R.id.llSupportPlatformOptions);
        platformsEmailButton = findViewById(R.id.llPlatformsEmailBtn);
        platformsEmailButton.setOnClickListener(this);
        platformsEmailButton.setVisibility(FeatureFlags.KioskMode.isEnabled() ? View.GONE : View.VISIBLE);
        // This must come after the main, progress, options, list and about views are bound.
        // Without the toggle, or when offline, it measures and toggles them synchronously.
        refreshSupportOptions();

        versionView = findViewById(R.id.about_version);
        versionView.setText(VersionFormatter.getVersionString(this));
        serverUrlView = findViewById(R.id.tvServerUrl);
        serverUrlView.setText(appSettings.getServerUrl());
        // The server URL is filled in but kept hidden.
        serverUrlView.setVisibility(View.GONE);
        copyrightView = findViewById(R.id.tvCopyright);
        copyrightView.setText(getResources().getString(R.string.about_copyright, Calendar.getInstance().get(Calendar.YEAR)));

        termsOfUseView = findViewById(R.id.tvTermsOfUSe);
        termsOfUseView.setPaintFlags(termsOfUseView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsOfUseView.setOnClickListener(this);

        privacyPolicyView = findViewById(R.id.tvPrivacyPolicy);
        privacyPolicyView.setPaintFlags(privacyPolicyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyView.setOnClickListener(this);

        FeatureFlags.SupportCenterFeatures.AdditionalLink toolModel = FeatureFlags.SupportCenterFeatures.getAdditionalLink();
        additionalLinkView = findViewById(R.id.tvAdditionalLink);
        if (toolModel != null) {
            additionalLinkView.setText(toolModel.getTitleResId());
        }
        additionalLinkView.setPaintFlags(additionalLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        additionalLinkView.setOnClickListener(this);
        // The link shows only when the flag is on and a link model exists; in every other case it
        // stays gone even though it has a click listener.
        if (FeatureFlags.SupportCenterFeatures.isAdditionalLinkEnabled()){
            additionalLinkView.setVisibility(toolModel != null ? View.VISIBLE : View.GONE);
        }else {
            additionalLinkView.setVisibility(View.GONE);
        }

        if (toolbar != null) {
            referFriendsIcon = toolbar.findViewById(R.id.ivGoToReferFriends);
            if (referFriendsIcon != null) {
                referFriendsIcon.setImageResource(FeatureFlags.ReferralIcon.getIconResId());
                RiderConfigurationRepository repository = getRiderConfigurationRepository();
                // The icon needs both the referral program and the support-center permission for
                // referrals enabled in the rider configuration.
                if (FeatureFlags.ReferralProgram.isEnabled(repository) && FeatureFlags.SupportCenterFeatures.isReferFriendsAllowed(repository)) {
                    referFriendsIcon.setVisibility(View.VISIBLE);
                } else {
                    referFriendsIcon.setVisibility(View.GONE);
                }
                referFriendsIcon.setOnClickListener(this);
            }
        }

        new SupportActionsLoader().load(this, getCredentials(), true, new SupportFollowUsListener(this));

        onSupportViewsReady();
    }

    /**
     * For launches from a ride, possibly from a non-activity context, which is why NEW_TASK is
     * added. It marks the launch as started in a ride with origin "in-ride".
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", true);
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", "in-ride");
        return intent;
    }

    /**
     * Only a successful action triggers a reload, and it runs in refresh mode, so the overlay is
     * used and the fallback panel is not forced on.
     */
    @Override
    protected void onSupportActionExecuted(boolean actionExecuted) {
        logger.debug("SupportCenter: onSupportActionExecuted. success == " + actionExecuted);
        if (actionExecuted) {
            loadSupportActions(true);
        }
    }

    /**
     * Shows only the overlay and leaves the main layout visible, so the current list stays on
     * screen behind it.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike createIntent, this adds no task flag and no started-in-ride extra; only the origin
     * varies.
     */
    public static Intent createIntentForOrigin(Context context, String originSource) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", originSource);
        return intent;
    }

    /**
     * A refresh uses the overlay only; a first load swaps the whole main layout for the loader.
     */
    private void setLoading(boolean isRefresh, boolean isLoading) {
        if (isRefresh) {
            setProgressVisible(isLoading);
        } else {
            setLoadingState(isLoading);
        }
    }
}
