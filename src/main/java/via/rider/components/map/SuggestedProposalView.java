/*
 * Runs a bottom-sheet drawer that switches among four panels: a loading spinner, a proposals list,
 * a prescheduling picker and an error panel. Each switch is animated with slide and fade
 * transitions. updateView sets the logical viewType and the child visibilities at once.
 * stableViewType only catches up when the transition ends, and at that point a
 * ViewTypeChangedEvent is posted on the app event bus. Panel heights are measured against the
 * screen size captured in initViews and feed the bottom sheet peek height and the zoom button's
 * bottom margin. initViews must look up the child views before the other methods run, and
 * bindListeners then attaches the scroll, click and sheet callbacks.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import via.rider.RiderConstants;
import via.rider.ViaRiderApplication;
import via.rider.adapters.ProposalsAdapter;
import via.rider.events.navigation.PrescheduleImpressionEvent;
import via.rider.config.FeatureFlags;
import via.rider.managers.TabbedTimeslots;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalOutlineProvider;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.eventbus.event.ProposalsOpenedEvent;
import via.rider.eventbus.event.SelectFirstProposalEvent;
import via.rider.eventbus.event.ViewTypeChangedEvent;
import via.rider.frontend.entity.proposal.PriceBreakdown;
import via.rider.frontend.entity.proposal.PriceCategory;
import via.rider.frontend.entity.proposal.PriceOption;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.response.PrescheduledSlotsResponse;
import via.rider.listeners.ResultCallback;
import via.rider.model.ProposalItem;
import via.rider.model.RideDetails;
import via.rider.model.ZoomType;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.AccountUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.SafeCall;
import viavan.rider.R;

/**
 * Implements SectionListener only to log section changes from the scheduler; every layout decision
 * goes through updateView and the height helpers below.
 */
public class SuggestedProposalView extends ProposalBaseView implements ProposalPreschedulingView.SectionListener {
    static final Logger logger = Logger.create(SuggestedProposalView.class);
    private AnimationDrawable loaderAnimation;
    private ViewType viewType;
    /**
     * The chained assignment also sets viewType, so both fields start as SPINNER. viewType is the
     * target state, set as soon as updateView runs. stableViewType lags behind until
     * onTransitionAnimationEnd fires for that change.
     */
    private ViewType stableViewType = viewType = ViewType.SPINNER;
    /**
     * Holds the tab name last reported by the scheduler's onTabDataChanged callback; it stays null
     * until a tab reports data.
     */
    String selectedTimeslotMethod;
    /**
     * Last text applied by setScheduleButtonText, which substitutes the scheduler_header string
     * when it is given null or an empty string.
     */
    private String scheduleButtonText;
    /**
     * Set by showProposalError. It is cleared by resetInitialState and by a switch to PROPOSALS.
     * updateView reads it for ERROR to decide whether Try Again is disabled.
     */
    private Optional<? super APIError> proposalError = Optional.empty();
    /**
     * Looked up in initViews. Its touch exploration flag controls item animations, stable adapter
     * ids and the select-first-proposal view.
     */
    private AccessibilityManager accessibilityManager;

    //Container shown for the proposals view type
    private CoordinatorLayout coordinatorLayout;

    //Container View which switches between the Proposal Spinner, Proposals, and Prescheduling
    private RelativeLayout animationContainer;

    /**
     * updateZoomButtonMargin passes the inverse of this flag to setBottomViewHeight. False
     * therefore sizes the margin from the list peek height, and true sizes it from the scheduling
     * layout height.
     */
    private boolean scheduledProposal = false;

    // On a proposals list, an RecyclerView element displayed as a list of available options to choose from.
    RecyclerView recyclerView;

    //Prescheduling View which switches between availability, schedule repeat, and end date
    private ProposalPreschedulingView schedulerView;

    /**
     * Its drawable is started and stopped by setSchedulerButtonProgress only when that drawable
     * implements Animatable.
     */
    private ImageView schedulerSpinner;
    //Schedule button
    CustomButton scheduleButton;

    //Error message, shown if we get a failure from the api
    private CustomTextView errorText;

    //Profile and payment view
    private ProposalProfilePaymentView profilePaymentView;

    //Loading Spinner
    private ProposalSpinnerView spinnerView;

    //Linear Layout for schedule layout
    private View schedulingLayout;

    //Linear Layout for Showing Pricing Breakdown view
    private PricingBreakdownView pricingBreakdownView;

    /**
     * Overlay shown while a selected proposal is being processed; showProgressLayout and
     * hideProgressLayout toggle it.
     */
    private View progressLayout;
    /**
     * Its background is replaced with the marker_loader animation on every showProgressLayout
     * call.
     */
    private View markerLoaderView;
    /**
     * Visibility is recomputed only in updateProfileContainerVisibility.
     */
    private View profilePreschedulingContainer;
    /**
     * isSchedulerProgressVisible reads this view's visibility, so it stays the source of truth for
     * the scheduler button progress.
     */
    private View schedulerBtnProgress;

    /**
     * Measured for the ERROR bottom height and used as the from-view when leaving the ERROR panel.
     */
    private View errorContainer;
    /**
     * Set INVISIBLE rather than GONE while the scheduler shows, so it keeps its layout space.
     */
    private View progressContainer;
    /**
     * Hidden on ERROR and SCHEDULER and disabled on every type except PROPOSALS.
     */
    private View confirmProposalButton;

    /**
     * This text view and the four below are found inside schedulingLayout and are filled only by
     * showScheduleLayout.
     */
    private CustomTextView scheduleDateText;
    private CustomTextView proposalTypeText;
    private CustomTextView etaTimeText;
    private CustomTextView priceText;
    private CustomTextView messageText;
    /**
     * Its visibility is set together with the profile view's scheduler flag in
     * setSchedulerButtonVisibility.
     */
    private View showSchedulerButton;

    //Relative Layout bottomSheet
    private RelativeLayout bottomSheet;
    /**
     * Carries the current ZoomType, which toggleZoomType flips between ORIGIN_PICKUP and
     * ORIGIN_DESTINATION. Its bottom margin follows the computed bottom view height.
     */
    private ProposalZoomButton zoomButton;

    //Scroll indicator shown when there are more proposals than the visible ones
    private View scrollIndicator;
    /**
     * Its selected state and background drawable mirror the proposal at the top of the list or at
     * a given position.
     */
    private View scrollIndicatorBg;
    /**
     * Package-private. It is only looked up in initViews and is not used elsewhere in this class.
     */
    ImageView indicator;

    //Bottom buttons container
    private View bottomView;

    /**
     * Used by updateFirstProposalIndicator to find the first visible adapter position.
     */
    private LinearLayoutManager layoutManager;

    //Adapter of the proposals list
    ProposalsAdapter proposalsAdapter;

    /**
     * BottomSheetBehavior.from is cast to this type, so the bottom_sheet view in the layout must
     * declare UserLockBottomSheetBehavior. The lock is engaged while the pricing breakdown shows.
     */
    UserLockBottomSheetBehavior bottomSheetBehavior;

    //View that selects the first proposal when touch exploration is enabled
    private View selectFirstProposal;

    // Default bottom sheet state
    int defaultSheetState = BottomSheetBehavior.STATE_COLLAPSED;

    // Last calculated bottom view height
    private int bottomViewHeight = 0;

    // Cached height of a single proposal item
    private int itemHeight;
    /**
     * Subtracted from the free space in getMinItemsToShow. It is zero until setAdditionalPadding
     * is called.
     */
    private int additionalPadding;

    // Screen size the views are measured against (set in initViews)
    private int viewWidth;
    /**
     * Full display height, used as the AT_MOST bound for every measurement and as the reference
     * height in getMinItemsToShow.
     */
    private int viewHeight;

    /**
     * Kept in step by bottomSheetCallback on every state change and cleared directly by
     * collapseBottomSheet.
     */
    boolean sheetExpanded = false;
    /**
     * Set true for ERROR and false for SPINNER and PROPOSALS, and left unchanged for SCHEDULER.
     * Because of this, handleBackButtonClick can return from the scheduler to the error panel.
     */
    private boolean inErrorState = false;

    /**
     * Created in initViews; only isPreschedulingAllowed reads it.
     */
    FeatureToggleRepository featureToggleRepository;

    /**
     * All four constructors only delegate to ProposalBaseView with the same arguments.
     */
    public SuggestedProposalView(Context context) {
        super(context);
    }

    public SuggestedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestedProposalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SuggestedProposalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * One value per panel inside animationContainer. updateView makes exactly one of the four
     * panels visible.
     */
    public enum ViewType {
        SPINNER,
        PROPOSALS,
        SCHEDULER,
        ERROR
    }

    /**
     * Will return the calculated bottom button view height.
     *
     * @return Height of the bottom button view.
     */
    private int getBottomButtonViewHeight() {
        // Measures against the current viewWidth and viewHeight, so the result is only meaningful
        // after initViews has set them.
        return measureViewHeight(bottomView);
    }

    /**
     * Will return the calculated height of the Spinner view.
     *
     * @return Height of the Spinner view.
     */
    private int getSpinnerViewHeight() {
        return measureViewHeight(spinnerView);
    }

    /**
     * Will return the calculated height of the Error Container view.
     *
     * @return Height of the Error container view.
     */
    private int getErrorContainerViewHeight() {
        return measureViewHeight(errorContainer);
    }

    /**
     * Get an integer value that represents the height of the currently visible content of Bottom sheet.
     *
     * @return View height for bottom sheet visible area (visible items height plus extra spacing).
     */
    private int getBottomSheetViewPeekHeight() {
        // The result is the list part plus fixed extras. The list part is zero when no adapter is
        // set, so the method returns the extras alone rather than zero.
        int minProposalsPeekHeight = 0;
        if (proposalsAdapter != null) {
            int itemsCount = proposalsAdapter.getItemCount();
            int itemHeight = getItemHeight();
            // The visible rows are capped at the minimum count. For example, with a minimum of 4
            // and items 200 px tall, 6 items give 800 and 2 items give 400.
            minProposalsPeekHeight = itemsCount > getMinItemsToShow() ? getMinItemsToShow() * itemHeight : proposalsAdapter.getItemCount() * itemHeight;
        }
        // The bottom button margin is added only when BOTTOM_SHEET_MODE is off, which matches the
        // bottom padding given to recyclerView in initViews.
        return minProposalsPeekHeight + getExtraHeightForBottomSheet() + (FeatureFlags.BOTTOM_SHEET_MODE.isEnabled() ? 0 :
                getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));
    }

    /**
     * Sum of the corner radius dimension and the list's top margin dimension. For example, 16 and
     * 8 give 24.
     */
    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius) +
                getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    /**
     * Will return the calculated height of the Scheduler view.
     *
     * @return Height of the Scheduler view.
     */
    private int getSchedulerViewHeight() {
        return measureViewHeight(schedulerView);
    }

    /**
     * Calculates the height needed to display the bottom view depending on what view we show.
     *
     * @return Int value of the bottom view height
     */
    private int setBottomViewHeight(boolean defaultToZoomButton) {
        // Writes the result into bottomViewHeight and returns it. When viewType is null, the
        // previous field value is returned unchanged. Every branch adds the bottom buttons height
        // and the view paddings dimension to the height of the active panel.
        int defaultToScheduler;
        if (viewType != null) {
            logger.debug("roposal Drawer: calculateBottomViewHeight, isDefault = " + defaultToZoomButton + "; ViewType = " + viewType);
            switch (viewType) {
                case SPINNER:
                    bottomViewHeight = getSpinnerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case PROPOSALS:
                    logger.debug("CHECK_NEW_PROPOSAL, defaultMode = " + defaultToZoomButton);
                    // For PROPOSALS, true uses the list peek height and false uses the measured
                    // scheduling layout height.
                    defaultToScheduler = defaultToZoomButton ?
                            getBottomSheetViewPeekHeight() :
                            getSchedulingViewHeight();
                    // When the list overflows the minimum visible count, only the top margin is
                    // taken back. Otherwise the full extra height is taken back. With a radius of
                    // 16 and a margin of 8, that subtracts 8 in the first case and 24 in the
                    // second.
                    bottomViewHeight = defaultToScheduler + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) -
                            (proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow() ?
                                    getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) : getExtraHeightForBottomSheet());
                    break;
                case SCHEDULER:
                    bottomViewHeight = getSchedulerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case ERROR:
                    bottomViewHeight = getErrorContainerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
            }
        }

        return bottomViewHeight;
    }

    final void setScheduleButtonText(String text) {
        // Needs scheduleButton, which is only assigned in initViews.
        scheduleButtonText = TextUtils.isEmpty(text) ? getContext().getString(R.string.scheduler_header) : text;
        scheduleButton.setText(scheduleButtonText);
    }

    public int getItemHeight() {
        // Zero marks the height as not yet measured. A layout that measures to zero would be
        // inflated again on every call.
        if (itemHeight == 0) {
            // The item is inflated without a parent and measured with viewWidth exactly and
            // viewHeight at most.
            itemHeight = measureViewHeight(LayoutInflater.from(getContext()).inflate(R.layout.item_proposal, null));
        }
        return itemHeight;
    }

    public int getMinItemsToShow() {
        // Returns 4 when the space left after 4 items, the bottom buttons and additionalPadding is
        // at least 35% of viewHeight, and 3 otherwise. With viewHeight 2000, bottom 300 and
        // padding 100, items 200 px tall leave 800 against 700, giving 4. Items 250 px tall leave
        // 600, giving 3.
        return viewHeight - (getItemHeight() * 4) - getBottomButtonViewHeight() - additionalPadding >= viewHeight * 0.35F ? 4 : 3;
    }

    public ProposalPreschedulingView getProposalPreschedulingView() {
        return schedulerView;
    }

    public ZoomType getProposalZoomType() {
        return zoomButton.getZoomType();
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        // May return null; the value passes straight through from the scheduler view.
        return schedulerView.getRideSchedule();
    }

    public int getSchedulerFlipperDisplayedChild() {
        // Section index of the scheduler. 0 is the section that showSection(0) returns to.
        return schedulerView.getDisplayedSection();
    }

    public int getSchedulingViewHeight() {
        // Inflates and measures a fresh prescheduling layout on every call, unlike getItemHeight,
        // then adds the corner radius and top margin.
        return measureViewHeight(LayoutInflater.from(getContext()).inflate(R.layout.proposals_prescheduling_view, null)) + getExtraHeightForBottomSheet();
    }

    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    /**
     * Returns the ViewType whose transition animation has finished.
     * The returned ViewType will be SPINNER, PROPOSALS, SCHEDULER, or ERROR.
     * @return
     * SPINNER is the Loading UI, shown while waiting for proposals.
     * PROPOSALS is the proposals list.
     * SCHEDULER is the prescheduler view.
     * ERROR is when we have an error.
     */
    public ViewType getStableViewType() {
        // Lags behind viewType while a transition is running.
        return stableViewType;
    }

    public boolean isSchedulerProgressVisible() {
        // Reflects the last setSchedulerButtonProgress call.
        return schedulerBtnProgress.getVisibility() == VISIBLE;
    }

    /**
     * Checks if the scheduler prescheduler view is displayed.
     *
     * @return
     * True if the layout is showing prescheduling UI
     * False otherwise
     */
    public boolean isSchedulerShown() {
        // Needs both the logical type and the actual visibility, so this stays false while the
        // scheduler is hidden by resetInitialState.
        return ViewType.SCHEDULER.equals(viewType) && schedulerView.getVisibility() == VISIBLE;
    }

    /** Whether the proposals list is the view shown. */
    public boolean isProposalShown() {
        // Requires both the logical type and the container's real visibility, in the same way as
        // isSchedulerShown.
        return ViewType.PROPOSALS.equals(viewType) && coordinatorLayout.getVisibility() == VISIBLE;
    }

    /** Scrolls the proposals list to the proposal at the position. */
    public void setProposalDisplayedChild(int position) {
        // Ignores negative positions and the case where initViews has not run yet.
        if (recyclerView != null && position >= 0) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Checks if the spinner view is displayed.
     * Spinner is shown when waiting for proposals to come back.
     *
     * @return
     * True if the layout is showing the spinner (waiting for proposals UI)
     * False if the type does not match SPINNER.
     */
    public boolean isSpinnerShown() {
        // Checks only the logical type. After hideSpinner this can still return true even though
        // the spinner is gone.
        return ViewType.SPINNER.equals(viewType);
    }

    /**
     * Restores the spinner layout by setting visibilities directly, without calling updateView or
     * animating. viewType and stableViewType therefore keep whatever values they held before.
     */
    public void resetInitialState() {
        logger.debug("Proposal Drawer: resetInitialState()");

        //make sure the progress dialog is hidden
        setSchedulerButtonProgress(false);
        // The scheduler button progress is turned off first so its animation stops before the
        // scheduler is reset and hidden.
        schedulerView.resetScheduler();

        spinnerView.setVisibility(VISIBLE);
        coordinatorLayout.setVisibility(GONE);
        schedulerView.setVisibility(GONE);

        errorContainer.setVisibility(GONE);

        // The sheet is collapsed first. hidePricingBreakdown(false) then unlocks it and restores
        // the list without an animation.
        collapseBottomSheet();
        hidePricingBreakdown(false);
        setCurrentZoomType(ZoomType.ORIGIN_DESTINATION);

        spinnerView.reset();

        // Without an adapter, peek heights count no list rows, and back presses from the scheduler
        // are no longer handled unless the error flag is set.
        proposalsAdapter = null;

        // Cleared so the next ERROR enables Try Again unless showProposalError supplies a new
        // error.
        proposalError = Optional.empty();
    }

    public void refreshScheduler() {
        // Resets only the scheduler's time picker; the section and visibility are left as they
        // are.
        schedulerView.resetPicker();
    }

    /**
     * Must follow initViews. Click listeners and the sheet callback replace earlier ones, but
     * addOnScrollListener appends, so a second call registers the scroll listener twice.
     */
    public void bindListeners() {
        scrollIndicator.setOnClickListener(scrollIndicatorClickListener);
        recyclerView.addOnScrollListener(scrollListener);
        zoomButton.setOnClickListener(proposalsButtonListener);
        pricingBreakdownView.setGoToProposalsButtonClickListener(goToProposalsListener);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
    }

    public void refreshPaymentProfile() {
        // AccountUtils fills the profile and payment view from the current account.
        AccountUtils.refreshPaymentProfile(getContext(), profilePaymentView);
    }

    public void showProgressLayout() {
        logger.debug("Proposal Drawer: showProgressLayout()");

        // The overlay is made visible before the loader animation starts.
        progressLayout.setVisibility(VISIBLE);

        markerLoaderView.setBackgroundResource(R.drawable.marker_loader);
        // The cast depends on marker_loader being an AnimationDrawable. A new background is set on
        // every call, and hideProgressLayout stops only the most recent one.
        loaderAnimation = (AnimationDrawable) markerLoaderView.getBackground();
        // Starts the animation that hideProgressLayout stops.
        loaderAnimation.start();
    }

    public void updateZoomButtonMargin() {
        // The cast requires the zoom button's parent to be a ConstraintLayout.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) zoomButton.getLayoutParams();
        // The margin is the bottom view height minus the zoom button margin dimension. This call
        // also overwrites bottomViewHeight as a side effect.
        layoutParams.setMargins(0, 0, 0,
                setBottomViewHeight(!scheduledProposal) - getResources().getDimensionPixelOffset(R.dimen.proposal_zoom_btn_bottom_margin));
        zoomButton.setLayoutParams(layoutParams);
        zoomButton.requestLayout();
    }

    public void updateFirstProposalIndicator() {
        // The indicator follows the first visible row. It is not selected when there is no adapter
        // or no item at that position.
        ProposalItem proposalItem = proposalsAdapter != null ? proposalsAdapter.getItem(layoutManager.findFirstVisibleItemPosition()) : null;
        boolean isSelected = proposalItem != null && proposalItem.isSelected();
        scrollIndicatorBg.setSelected(isSelected);
        if (proposalItem != null) {
            // Shared-taxi proposals get their own top circle drawable, and all other suppliers
            // share the default one.
            scrollIndicatorBg.setBackgroundResource(proposalItem.getProposal().getRideSupplier() == RideSupplier.SHARED_TAXI
                    ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
        }
    }

    public void setAdditionalPadding(int additionalPadding) {
        // Only stored; it takes effect the next time getMinItemsToShow is evaluated.
        this.additionalPadding = additionalPadding;
    }

    /**
     * Sets the schedule button click listener.
     * @param clickListener listener to attach to the Confirm/Schedule button
     */
    public void setConfirmScheduleClickListener(@Nullable OnClickListener clickListener) {
        // Passing null clears the listener through View.setOnClickListener.
        scheduleButton.setOnClickListener(clickListener);
    }

    public void setCurrentZoomType(ZoomType zoomType) {
        // Only updates the button; no RideDetails event is posted, unlike toggleZoomType.
        zoomButton.setZoomType(zoomType);
    }

    /**
     * Sets the click listener of the button that opens the scheduler.
     *
     * @param clickListener listener to attach to the Scheduler click.
     */
    public void setOpenSchedulerClickListener(@Nullable OnClickListener clickListener) {
        // Passing null clears the listener on the open-scheduler button.
        showSchedulerButton.setOnClickListener(clickListener);

    }

    public void setProposalsClickable(boolean isClickable) {
        if (proposalsAdapter != null) {
            // Does nothing while no adapter is set, for example after resetInitialState.
            proposalsAdapter.setItemsClickable(isClickable);
        }
    }

    public void setRecyclerViewClickable(boolean isClickable) {
        // Affects only the RecyclerView itself, not the per-item clickability handled by
        // setProposalsClickable.
        recyclerView.setClickable(isClickable);
    }

    public void setScheduledProposal(boolean isScheduledProposal) {
        logger.debug("Proposal Drawer: show scheduled proposal = " + isScheduledProposal);
        // Only stored; the zoom button margin changes on the next updateZoomButtonMargin call.
        this.scheduledProposal = isScheduledProposal;
    }

    public void setTimetableAnalytics(PrescheduleImpressionEvent.PrescheduleTimetableRange analyticsData) {
        // Passed straight to the scheduler view for its impression analytics.
        schedulerView.setTimetableAnalytics(analyticsData);
    }

    public void setViewContentDescription(String contentDescription) {
        // Does nothing without an accessibility manager. With touch exploration off, the
        // select-first view is made non-focusable and non-clickable, and its description is left
        // untouched.
        if (accessibilityManager != null) {
            boolean isTouchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();
            selectFirstProposal.setFocusable(isTouchExplorationEnabled);
            selectFirstProposal.setFocusableInTouchMode(isTouchExplorationEnabled);
            selectFirstProposal.setClickable(isTouchExplorationEnabled);
            if (isTouchExplorationEnabled) {
                selectFirstProposal.setContentDescription(contentDescription);
                if (TextUtils.isEmpty(contentDescription)) {
                    // An empty description detaches the click handler and hides the view from
                    // accessibility services.
                    selectFirstProposal.setOnClickListener(null);
                    selectFirstProposal.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    selectFirstProposal.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                    // With a description, clicking posts SelectFirstProposalEvent. The focus
                    // requests and the focused event then move the screen reader to this view so
                    // it is announced.
                    selectFirstProposal.setOnClickListener(accessibilityClickListener);
                    selectFirstProposal.requestFocus();
                    selectFirstProposal.requestFocusFromTouch();
                    selectFirstProposal.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
            }
        }
    }

    public void setZoomButtonVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE or GONE.
        zoomButton.setVisibility(visibility);
    }

    private Slide createSlideOutTransition(@NonNull View exitingView) {
        // Slides the leaving panel out toward the bottom over 600 ms; only that view is targeted.
        Slide slide = new Slide(Gravity.BOTTOM);
        int animationTime = 600;
        slide.addTarget(exitingView).setDuration(animationTime);
        return slide;
    }

    private void setSchedulerButtonVisibility(boolean isVisible) {
        logger.debug("Proposal Drawer: showSchedulerBtnVisibility : " + isVisible);
        // The button and the profile view's scheduler flag are always set together.
        showSchedulerButton.setVisibility(isVisible ? VISIBLE : GONE);
        profilePaymentView.setSchedulerButtonVisible(isVisible);
    }

    public void setProfileProgressVisible(boolean profileProgressVisible) {
        logger.debug("Proposal Drawer: showProfileProgress = " + profileProgressVisible);
        // Delegates the spinner to the profile and payment view.
        profilePaymentView.showProfileProgress(profileProgressVisible);
    }

    /**
     * The zoom type toggles only while neither the error panel nor the scheduler is visible. Zoom
     * types other than the two handled here are left unchanged.
     */
    public void toggleZoomType(boolean sendEvent) {
        if (!isErrorVisible() && !isSchedulerShown()) {
            switch (zoomButton.getZoomType()) {
                case ORIGIN_PICKUP:
                    zoomButton.setZoomType(ZoomType.ORIGIN_DESTINATION);
                    break;

                case ORIGIN_DESTINATION:
                    zoomButton.setZoomType(ZoomType.ORIGIN_PICKUP);
                    break;
            }
        }
        // Posted on every call, even when the toggle was skipped, so listeners always receive the
        // current zoom type.
        ViaRiderApplication.getInstance().getEventBus().post(new RideDetails(zoomButton.getZoomType(), sendEvent));
    }

    @Override
    protected void initViews() {
        // The base setup runs first, presumably before the findViewById lookups below.
        super.initViews();

        // isPreschedulingAllowed reads this repository, and setSchedulerButtonVisibility below
        // calls that check.
        featureToggleRepository = new FeatureToggleRepository(getContext());

        animationContainer = findViewById(R.id.rlAnimationContainer);
        // Clips the container to the TOP shape of ProposalOutlineProvider, so panels sliding
        // through it are cut to that outline.
        setOutlineClip(animationContainer, ProposalOutlineProvider.OutlinePosition.TOP);

        /* Placeholder layout for bottom sheet */
        setOutlineClip(findViewById(R.id.proposalsBottomPlaceholder), ProposalOutlineProvider.OutlinePosition.TOP);


        //Error
        errorText = findViewById(R.id.tvProposalError);
        // The error panel gets the same top outline clip as the other panels that slide through
        // animationContainer.
        errorContainer = findViewById(R.id.llProposalErrorContainer);
        setOutlineClip(errorContainer, ProposalOutlineProvider.OutlinePosition.TOP);

        //Progress Spinner
        progressContainer = findViewById(R.id.flProposalProgressContainer);
        // The progress container starts visible; updateView later makes it INVISIBLE only for the
        // scheduler.
        progressContainer.setVisibility(VISIBLE);

        //PaymentProfileView
        profilePaymentView = findViewById(R.id.proposalProfilePaymentView);
        // Depends on viewType at this moment. A SPINNER or null type makes isBottomSheetMode
        // false, so the view starts GONE.
        profilePaymentView.setVisibility(isBottomSheetMode() ? VISIBLE : GONE);
        profilePreschedulingContainer = findViewById(R.id.rlProfilePreschedulingContainer);
        schedulerBtnProgress = findViewById(R.id.rlSchedulerBtnProgress);
        schedulerSpinner = findViewById(R.id.ivSchedulerSpinner);
        showSchedulerButton = findViewById(R.id.rlShowSchedulerBtn);
        // For the same reason, the scheduler button is hidden unless the type is already PROPOSALS
        // or ERROR.
        setSchedulerButtonVisibility(isPreschedulingAllowed());

        //Scheduler View
        schedulerView = findViewById(R.id.pvProposalPreschedulingView);
        schedulerView.setScheduleFlipperListener(this);
        // The close button returns the scheduler to its first section instead of leaving the
        // scheduler.
        schedulerView.setCloseSchedulerBtnClickListener(view -> schedulerView.showSection(0));
        schedulerView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorListener() {
            @Override
            public void onTabDataChanged(String tabName, PrescheduledSlotsResponse response) {
                // The tab name is recorded first. The button text then comes from the response, or
                // from the default when the response is null.
                selectedTimeslotMethod = tabName;
                setScheduleButtonText(response != null ? response.getPrescheduledSelectionButtonText() : null);
            }

            @Override
            public void onButtonColorChanged(int colorResource) {
                // 0: the tab has no colour of its own, the button keeps its background.
                if (colorResource != 0) {
                    scheduleButton.setBackgroundResource(colorResource);
                }
            }
        });
        // Outline clipping is applied after the scheduler's listeners are wired.
        setOutlineClip(schedulerView, ProposalOutlineProvider.OutlinePosition.TOP);

        //Schedule Button
        scheduleButton = findViewById(R.id.setScheduleButton);

        //Bottom buttons
        bottomView = findViewById(R.id.llBottomView);
        // The bottom buttons are clipped to the BOTTOM shape, unlike the panels above them.
        setOutlineClip(bottomView, ProposalOutlineProvider.OutlinePosition.BOTTOM);

        // Calculating available screen sizes according to window/paddings
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The default display's size feeds viewWidth and viewHeight, which all later measurements
        // depend on.
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width minus the view paddings dimension on both sides. For example, 1080 minus 2 × 16
        // gives 1048.
        viewWidth = size.x - getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2;
        viewHeight = size.y;

        selectFirstProposal = findViewById(R.id.llSelectFirstProposal);
        // Obtained from the application instance rather than from this view's context.
        accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);

        //Proposals
        setOutlineClip(findViewById(R.id.llProposals), ProposalOutlineProvider.OutlinePosition.TOP);

        //Pricing Breakdown
        pricingBreakdownView = findViewById(R.id.pricingBreakdownView);

        confirmProposalButton = findViewById(R.id.confirm_proposal_button);

        //Elements for when we select a proposal
        progressLayout = findViewById(R.id.progress_layout_proposal);
        markerLoaderView = findViewById(R.id.mapMarkerLoaderProposal);

        //Elements for when we have a scheduled ride
        schedulingLayout = findViewById(R.id.llScheduling);
        scheduleDateText = schedulingLayout.findViewById(R.id.tvScheduleDate);
        proposalTypeText = schedulingLayout.findViewById(R.id.tvProposalType);
        etaTimeText = schedulingLayout.findViewById(R.id.tvEtaTime);
        priceText = schedulingLayout.findViewById(R.id.tvPrice);
        messageText = schedulingLayout.findViewById(R.id.tvMessage);

        //Elements for the proposals view
        recyclerView = findViewById(R.id.rvNewProposals);
        // A vertical LinearLayoutManager; updateFirstProposalIndicator later queries it for
        // positions.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        if (accessibilityManager.isTouchExplorationEnabled()) { //Item animations are disabled while touch exploration is on
            recyclerView.setItemAnimator(null);
        }
        scrollIndicator = findViewById(R.id.rvScrollIndicator);
        scrollIndicatorBg = findViewById(R.id.rvScrollIndicatorBG);
        indicator = findViewById(R.id.ivIndicator);
        zoomButton = findViewById(R.id.btnProposalZoom);
        bottomSheet = findViewById(R.id.bottom_sheet);
        // Starts collapsed. Its peek height is set later by initProposalsView,
        // hidePricingBreakdown, showScheduleLayout or showPricingBreakdown.
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Bottom padding is added only when BOTTOM_SHEET_MODE is off, matching the margin added in
        // getBottomSheetViewPeekHeight.
        recyclerView.setPadding(0, 0, 0, FeatureFlags.BOTTOM_SHEET_MODE.isEnabled() ? 0 :
                getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));

        //Proposal spinner view
        spinnerView = findViewById(R.id.proposalSpinner);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // Runs last because it reads schedulerView, which is looked up above.
        updateProfileContainerVisibility();
    }

    /**
     * Selected only for position 0. The background still switches on the shared-taxi supplier, and
     * nothing changes when the position has no item.
     */
    public void updateScrollIndicatorForItem(int position) {
        ProposalItem proposalItem = proposalsAdapter != null ? proposalsAdapter.getItem(position) : null;
        if (proposalItem != null) {
            boolean isSelected = position == 0;
            scrollIndicatorBg.setSelected(isSelected);
            scrollIndicatorBg.setBackgroundResource(proposalItem.getProposal().getRideSupplier() == RideSupplier.SHARED_TAXI
                    ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
        }
    }

    public void setPaymentMethodProgress(boolean showProgress) {
        logger.debug("Proposal Drawer: showPaymentMethodProgress = " + showProgress);
        // Delegates the payment method spinner to the profile and payment view.
        profilePaymentView.showPaymentMethodProgress(showProgress);
    }

    /**
     * The zoom margin is computed from the scheduledProposal flag. The returned height, which also
     * stays in bottomViewHeight, is then recomputed from the argument, so the two can disagree.
     */
    public int updateBottomViewHeight(boolean defaultToZoomButton) {
        updateZoomButtonMargin();
        return setBottomViewHeight(defaultToZoomButton);
    }

    public void hideProgressLayout() {
        logger.debug("Proposal Drawer: hideProgressLayout()");

        // The overlay is hidden first, then the animation is stopped.
        progressLayout.setVisibility(View.GONE);

        if (loaderAnimation != null) {
            // Stops only the animation from the most recent showProgressLayout. It is skipped if
            // showProgressLayout was never called.
            loaderAnimation.stop();
        }
    }

    /**
     * Returns true when the back press was consumed. From the scheduler, it goes back to ERROR if
     * the error flag is set, otherwise to PROPOSALS if the list has items. In every other case it
     * returns false.
     */
    public boolean handleBackButtonClick() {
        logger.debug("Proposal Drawer: handleBackButtonClick");
        if (isSchedulerShown()) {
            //When an error was shown last, go back to the error view, not the proposals view.
            if (inErrorState){
                updateView(ViewType.ERROR);
                return true;
            } else {
                if (proposalsAdapter != null && proposalsAdapter.getItemCount() > 0) {
                    updateView(ViewType.PROPOSALS);
                    return true;
                }
            }
        }
        return false;
    }

    public void hideSpinner() {
        logger.debug("Proposal Drawer: hideSpinner");
        // Hides the spinner only. viewType is left unchanged, so isSpinnerShown can still report
        // true.
        spinnerView.setVisibility(View.GONE);
    }

    /**
     * Adds a Outline Provider to the supplied layout.
     * Additionally sets clipping
     *
     * @param view to attach the outline to
     * @param outlinePosition used to define the shape
     */
    private void setOutlineClip(@NonNull View view, @NonNull ProposalOutlineProvider.OutlinePosition outlinePosition) {
        // Each view gets its own provider built for the requested position, and clipping to that
        // outline is turned on.
        ProposalOutlineProvider viewOutlineProvider = new ProposalOutlineProvider(outlinePosition);
        view.setOutlineProvider(viewOutlineProvider);
        view.setClipToOutline(true);
    }

    /**
     * Finalizes the scheduling changes when we have confirmed the scheduling change.
     * @param itemPosition displayed section of the scheduler
     */
    public void confirmScheduleChange(int itemPosition) {
        // Section 1 commits the repeat selection and section 2 commits the end date. Any other
        // index does nothing.
        logger.debug("Proposal Drawer: confirmScheduleChange, displayedChild = " + itemPosition);
        switch (itemPosition) {
            case 1:
                schedulerView.refreshRepeatSelection(true);
                break;
            case 2:
                schedulerView.refreshEndDate(true);
                break;
        }
    }

    public void collapseBottomSheet() {
        logger.debug("Proposal Drawer: collapseBottomSheet");
        // The flag is cleared directly because this path does not wait for the sheet callback.
        this.sheetExpanded = false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    protected int getLayoutResourceId() {
        // The layout that ProposalBaseView inflates for this view.
        return R.layout.proposal_layout;
    }

    private int measureViewHeight(View view) {
        // Width is exactly viewWidth and height is at most viewHeight, so wrap-content views
        // report their natural height capped at the screen height.
        view.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    public void setSchedulerButtonProgress(boolean visible) {
        logger.debug("Proposal Drawer: showSchedulerButtonProgress = " + visible);
        // The animation is started or stopped only when the drawable is Animatable, while the
        // container's visibility is always updated.
        final Drawable schedulerSpinnerDrawable = schedulerSpinner.getDrawable();
        if (schedulerSpinnerDrawable instanceof Animatable) {
            final Animatable schedulerSpinnerAnimatable = (Animatable) schedulerSpinnerDrawable;
            if (visible) {
                schedulerSpinnerAnimatable.start();
            } else {
                schedulerSpinnerAnimatable.stop();
            }
        }
        schedulerBtnProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    private Fade createFadeTransition(@NonNull View targetView) {
        // A 600 ms fade-out on the leaving panel, which runs together with its slide-out.
        Fade fadeTransition = new Fade(Fade.OUT);
        final int animationTime = 600;
        fadeTransition.addTarget(targetView).setDuration(animationTime);
        return fadeTransition;
    }

    /**
     * Clicking the zoom button toggles the zoom and asks listeners to send their event.
     */
    private OnClickListener proposalsButtonListener = v -> toggleZoomType(true);

    /**
     * The breakdown's go-to-proposals button hides it with an animation.
     */
    private OnClickListener goToProposalsListener = v -> hidePricingBreakdown(true);

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            logger.debug("onStateChanged = " + newState);
            // Every state other than EXPANDED clears the flag, including dragging and settling.
            sheetExpanded = newState == BottomSheetBehavior.STATE_EXPANDED;
            logger.debug("BottomSheetBehavior, sheetExpanded = " + sheetExpanded);

            if (sheetExpanded) {

                // The list jumps to its first item whenever the sheet expands.
                recyclerView.scrollToPosition(0);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Initiates the Proposal Adapter and list.
     *
     * @param proposalsAdapter adapter of the proposals to show
     */
    public void initProposalsView(ProposalsAdapter proposalsAdapter) {
        // The adapter must be non-null because it is dereferenced below. With touch exploration
        // on, stable ids are set before setAdapter, since RecyclerView.Adapter rejects that change
        // once it has observers.
        logger.debug("Proposal Drawer: initProposalsView");
        this.proposalsAdapter = proposalsAdapter;

        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
            this.proposalsAdapter.setHasStableIds(true);
        }

        //Only show the scroll indicator if we have more items than the minimum to show. This indicates to the user that they can scroll and show more.
        boolean showIndicator = !(this.proposalsAdapter.getItemCount() <= getMinItemsToShow());
        scrollIndicator.setVisibility(showIndicator ? VISIBLE : View.GONE);
        scrollIndicatorBg.setVisibility(showIndicator ? VISIBLE : View.GONE);
        // The background starts selected whenever it is shown.
        scrollIndicatorBg.setSelected(showIndicator);
        recyclerView.setAdapter(this.proposalsAdapter);

        // The sheet is resized and collapsed to fit the new rows. getBottomSheetViewPeekHeight
        // adds fixed extras, so it returns a nonzero value whenever those are nonzero.
        int peekHeight = getBottomSheetViewPeekHeight();
        if (peekHeight != 0) {
            bottomSheetBehavior.setPeekHeight(peekHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Runs last so the zoom margin reflects the adapter that was just attached.
        updateZoomButtonMargin();
    }

    /**
     * On the proposals view, when we want to hide the pricing breakdown view, make the proposals view visible again.
     *
     * @param setAlpha If set to true, the change is animated.
     */
    public void hidePricingBreakdown(boolean setAlpha) {
        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, hidePricingBreakdown");
        // Releases the lock that showPricingBreakdown engaged.
        bottomSheetBehavior.setLocked(false);
        if (setAlpha) {
            // Only when animated: a 200 ms AutoTransition over this whole view, leaving
            // rvPriceBreakdown out of it.
            TransitionSet transitionSet = new AutoTransition();
            transitionSet.excludeTarget(R.id.rvPriceBreakdown, true);
            transitionSet.setDuration(200L);
            TransitionManager.beginDelayedTransition(this, transitionSet);
        }
        pricingBreakdownView.setVisibility(View.GONE);
        if (proposalsAdapter != null) {
            // The indicator is recomputed from the item count because showPricingBreakdown hid it
            // unconditionally.
            boolean showIndicator = proposalsAdapter.getItemCount() > getMinItemsToShow();
            scrollIndicator.setVisibility(showIndicator ? VISIBLE : View.GONE);
            scrollIndicatorBg.setVisibility(showIndicator ? VISIBLE : View.GONE);
        }
        recyclerView.setVisibility(VISIBLE);

        // The scheduler button, profile view and container are restored from the current viewType.
        setSchedulerButtonVisibility(isPreschedulingAllowed());
        profilePaymentView.setVisibility(isBottomSheetMode() ? VISIBLE : View.GONE);
        updateProfileContainerVisibility();

        // The peek height goes back to the list value after the breakdown's own height was
        // applied. The sheet state itself is not changed.
        int peekHeight = getBottomSheetViewPeekHeight();
        if (peekHeight != 0) {
            bottomSheetBehavior.setPeekHeight(peekHeight);
        }
        // Re-enables item clicks in the adapter when one is set.
        setProposalsClickable(true);
    }

    public boolean isErrorVisible() {
        // Requires both the ERROR type and a visible container.
        return ViewType.ERROR.equals(viewType) && errorContainer.getVisibility() == VISIBLE;
    }

    public boolean isScrollIndicatorVisible() {
        return scrollIndicator.getVisibility() == VISIBLE;
    }

    /**
     * Shows the schedule layout when a date is given, otherwise shows the proposals list.
     *
     * @param date Scheduled time for the proposal, displayed in the Top TextView
     * @param message Message text, hidden when empty
     * @param eta ETA text, hidden when empty
     * @param price Price text
     * @param proposalType Proposal type text, hidden when empty
     *
     */
    public void showScheduleLayout(String date, String message, String eta, String price, String proposalType) {
        logger.debug("Proposal Drawer: showScheduleLayout");
        // A null or empty date shows the list; any other date shows the scheduling summary in its
        // place.
        boolean showScheduling = !TextUtils.isEmpty(date);

        schedulingLayout.setVisibility(showScheduling ? VISIBLE : GONE);
        recyclerView.setVisibility(showScheduling ? GONE : VISIBLE);

        if (showScheduling) {
            scheduleDateText.setText(date);

            if (!TextUtils.isEmpty(message)) {
                messageText.setText(message);
                messageText.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the other texts keep their positions.
                messageText.setVisibility(INVISIBLE);
            }

            if (!TextUtils.isEmpty(eta)) {
                etaTimeText.setText(eta);
                etaTimeText.setVisibility(VISIBLE);
            } else {
                etaTimeText.setVisibility(INVISIBLE);
            }

            if (!TextUtils.isEmpty(proposalType)){
                this.proposalTypeText.setText(proposalType);
                this.proposalTypeText.setVisibility(VISIBLE);
            } else {
                this.proposalTypeText.setVisibility(INVISIBLE);
            }

            // The price is set even when empty, unlike the other texts.
            priceText.setText(price);

            // Although the guard checks the list peek height, the height it sets is the measured
            // scheduling layout height.
            if (getBottomSheetViewPeekHeight() != 0) {
                bottomSheetBehavior.setPeekHeight(getSchedulingViewHeight());
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    public void showPricingBreakdown(PriceBreakdown priceBreakdown, PriceOption priceOption, PriceCategory priceCategory, boolean isShared) {
        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, showPricingBreakdown");
        // Locks the sheet so the user cannot drag it while the breakdown shows, until
        // hidePricingBreakdown unlocks it.
        bottomSheetBehavior.setLocked(true);
        pricingBreakdownView.setPriceBreakdown(priceBreakdown, priceOption, priceCategory, isShared);
        int wSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.AT_MOST);
        pricingBreakdownView.measure(wSpec, hSpec);
        // Measured with the same specs as measureViewHeight, plus the list top margin. For
        // example, a 600 px breakdown with an 8 px margin gives a peek height of 608.
        int pricingBreakdownViewHeight = pricingBreakdownView.getMeasuredHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);

        TransitionSet transitionSet = new AutoTransition();
        transitionSet.excludeTarget(R.id.rvPriceBreakdown, true);
        transitionSet.setDuration(200L);
        // The transition starts before the visibility changes below, so those changes are the ones
        // it animates.
        TransitionManager.beginDelayedTransition(this, transitionSet);

        setSchedulerButtonVisibility(false);
        profilePaymentView.setVisibility(GONE);

        recyclerView.setVisibility(GONE);
        scrollIndicator.setVisibility(View.GONE);
        scrollIndicatorBg.setVisibility(View.GONE);

        pricingBreakdownView.setVisibility(VISIBLE);
        // The peek height is set last, after the panel swap.
        bottomSheetBehavior.setPeekHeight(pricingBreakdownViewHeight);
    }

    /**
     * Updates the visual layout of the Proposal View to match the corresponding ViewType.
     * The view animates the transition between the ViewTypes with a Slide/Fade transition animation.
     * @param resultViewType saves the type to apply to the new layout
     *                 SPINNER is the Loading UI, shown while waiting for proposals.
     *                 PROPOSALS is the proposals list.
     *                 SCHEDULER is the prescheduler view.
     *                 ERROR is when we have an error.
     */
    public void updateView(ViewType resultViewType) {

        //If we are updating to the same proposals view, do not do anything.
        logger.debug("Proposal Drawer: updateView, current = " + viewType + "; new = " + resultViewType);
        // Only a repeated PROPOSALS is skipped. Repeating SPINNER, SCHEDULER or ERROR runs the
        // animation and the visibility pass again.
        if (viewType.equals(resultViewType) && ViewType.PROPOSALS.equals(resultViewType)) {
            return;
        }

        switch (resultViewType) {
            case SPINNER:
                // The leaving panel is chosen from the old viewType: the scheduler, the error
                // panel, or otherwise the proposals container.
                View fromViewSpinner = ViewType.SCHEDULER.equals(viewType) ? schedulerView : ViewType.ERROR.equals(viewType) ? errorContainer : coordinatorLayout;
                animateViewChange(fromViewSpinner, spinnerView, null, resultViewType);
                inErrorState = false;
                break;
            case PROPOSALS:
                inErrorState = false;
                proposalError = Optional.empty();
                // Any old type other than SPINNER is treated as leaving from the scheduler view.
                View fromView = ViewType.SPINNER.equals(viewType) ? spinnerView : schedulerView;
                animateViewChange(fromView, coordinatorLayout,
                        s -> ViaRiderApplication.getInstance().getEventBus().post(new ProposalsOpenedEvent()), resultViewType);
                break;
            case SCHEDULER:
                // The scheduler always opens on its first section.
                schedulerView.showSection(0);
                View oldView = ViewType.SPINNER.equals(viewType) ? spinnerView : ViewType.ERROR.equals(viewType) ? errorContainer : coordinatorLayout;
                animateViewChange(oldView, schedulerView, null, resultViewType);
                break;
            case ERROR:
                // The flag survives a later SCHEDULER switch, so back returns to the error panel.
                inErrorState = true;
                View fromViewError = ViewType.SPINNER.equals(viewType) ? spinnerView : schedulerView;
                animateViewChange(fromViewError, errorContainer, null, resultViewType);
                break;
        }
        // Set after the from-views are chosen, because they read the old type. It is set before
        // the visibility pass, because isBottomSheetMode and isPreschedulingAllowed read the new
        // one.
        viewType = resultViewType;

        boolean isProposalsViewType = ViewType.PROPOSALS.equals(resultViewType);
        boolean isErrorViewType = ViewType.ERROR.equals(resultViewType);
        boolean isSpinnerViewType = ViewType.SPINNER.equals(resultViewType);
        boolean isSchedulerViewType = ViewType.SCHEDULER.equals(resultViewType);
        logger.debug("Proposal Drawer: updateView, isProposalsViewType = " + isProposalsViewType + "; isErrorViewType = " + isErrorViewType + "; isSpinnerViewType = " + isSpinnerViewType + "; isSchedulerViewType = " + isSchedulerViewType);

        // These changes come after beginDelayedTransition in animateViewChange, so the transition
        // animates them.
        spinnerView.setVisibility(isSpinnerViewType ? VISIBLE : GONE);
        coordinatorLayout.setVisibility(isProposalsViewType ? VISIBLE : GONE);
        schedulerView.setVisibility(isSchedulerViewType ? VISIBLE : GONE);
        errorContainer.setVisibility(isErrorViewType ? VISIBLE : GONE);
        setSchedulerButtonVisibility(isPreschedulingAllowed());
        profilePaymentView.setVisibility(isBottomSheetMode() ? VISIBLE : GONE);
        // Makes sure the bottom button will not show on error/scheduling view.
        confirmProposalButton.setVisibility(isErrorViewType || isSchedulerViewType ? GONE : VISIBLE);
        // INVISIBLE keeps the container's space while the scheduler shows.
        progressContainer.setVisibility(isSchedulerViewType ? INVISIBLE : VISIBLE);

        // The confirm button works only on PROPOSALS. On every other type it is dimmed to 0.2
        // alpha instead of RiderConstants.unitScale.
        confirmProposalButton.setEnabled(isProposalsViewType);
        confirmProposalButton.setAlpha(isProposalsViewType ? RiderConstants.unitScale : .2f);

        // The schedule button also serves as Try Again on the error panel and is shown only for
        // ERROR and SCHEDULER.
        scheduleButton.setVisibility(isErrorViewType || isSchedulerViewType ? VISIBLE : GONE);
        updateProfileContainerVisibility();

        if (isErrorViewType){
            // A ServiceInactiveError from showProposalError disables and dims Try Again.
            boolean disableTryAgainBtn = SafeCall.isInstanceOf(proposalError.orElse(null), ServiceInactiveError.class);
            logger.debug("Proposal Drawer: updateView, disableTryAgainBtn = " + disableTryAgainBtn);
            scheduleButton.setText(R.string.try_again);
            scheduleButton.setEnabled(!disableTryAgainBtn);
            scheduleButton.setAlpha(!disableTryAgainBtn ? RiderConstants.unitScale : .2f);
        } else {
            // Only the enabled state and alpha are restored here. The Try Again text stays until
            // setScheduleButtonText is called again.
            scheduleButton.setEnabled(true);
            scheduleButton.setAlpha(RiderConstants.unitScale);
        }
    }

    /**
     * Whether the profile/payment view is shown in the bottom sheet.
     *
     * @return
     * true: when the feature flag is enabled and the proposals or error view is shown
     * false: for all other views
     */
    private boolean isBottomSheetMode() {
        return FeatureFlags.BOTTOM_SHEET_MODE.isEnabled() && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    /**
     * True when either feature toggle is on and the type is PROPOSALS or ERROR. For example, a
     * toggle that is on while the type is SCHEDULER still gives false.
     */
    private boolean isPreschedulingAllowed() {
        return (featureToggleRepository.allowPreschedulingRides() || featureToggleRepository.shouldBlockOnDemandBooking()) &&
                (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    private void updateProfileContainerVisibility() {
        // Visible only while the scheduler is not visible and either the bottom sheet mode or
        // prescheduling applies. Callers set the scheduler's visibility before calling this.
        int visibility = schedulerView.getVisibility() != VISIBLE && (isBottomSheetMode() || isPreschedulingAllowed())
                ? VISIBLE : GONE;
        profilePreschedulingContainer.setVisibility(visibility);
    }

    public Slide createSlideInTransition(@NonNull View enteringView) {
        // Slides the entering panel up from the bottom over 600 ms, starting 40 ms after the exit
        // transitions.
        Slide slideBottomEntranceTransition = new Slide(Gravity.BOTTOM);
        int slideInDelay = 40;
        int slideInDuration = 600;

        slideBottomEntranceTransition.setDuration(slideInDuration)
                .setStartDelay(slideInDelay).addTarget(enteringView);

        return slideBottomEntranceTransition;
    }

    private void animateViewChange(@NonNull View fromView,
                                   @NonNull View toView,
                                   @Nullable ResultCallback<Boolean> onTransitionAnimationComplete,
                                   @NonNull ViewType proposalsViewType) {
        logger.debug("Proposal Drawer: animateViewChange, viewToHide = " + fromView.getId() + "; viewToShow = " + toView.getId() + "; targetViewType = " + proposalsViewType);

        // The spinner is reset at the start of every panel change, whichever panels are involved.
        spinnerView.reset();

        // Slide-out, fade-out and slide-in run together with a linear interpolator. The set's end
        // callback fires once, after all three have finished.
        TransitionSet transitionSet = new TransitionSet()
                .addTransition(createSlideOutTransition(fromView))
                .addTransition(createFadeTransition(fromView))
                .addTransition(createSlideInTransition(toView))
                .setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setInterpolator(new LinearInterpolator())
                .addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        onTransitionAnimationEnd(transition, onTransitionAnimationComplete, proposalsViewType);
                    }
                });

        // animationContainer is the scene root. The visibility changes updateView makes right
        // after this call are what the transition animates.
        TransitionManager.beginDelayedTransition(animationContainer, transitionSet);
    }

    final void onTransitionAnimationEnd(@NonNull Transition transition, @Nullable ResultCallback<Boolean> onTransitionAnimationComplete,
                                  @NonNull ViewType proposalsViewType) {
        logger.debug("Proposal Drawer: onTransitionAnimationEnd, targetViewType = " + proposalsViewType);

        // This is the only place stableViewType changes, so it always names the type whose
        // animation finished last.
        stableViewType = proposalsViewType;

        if (onTransitionAnimationComplete != null) {
            onTransitionAnimationComplete.onResult(true);
        }
        // Posted after the optional callback, so a PROPOSALS switch emits ProposalsOpenedEvent
        // before ViewTypeChangedEvent.
        ViaRiderApplication.getInstance().getEventBus().post(new ViewTypeChangedEvent(proposalsViewType));
    }

    public void showTimeslots(TabbedTimeslots timeslots, ResultCallback<Boolean> callback) {
        // Once the scheduler reports a result, the scheduler button is hidden, the container is
        // recomputed, and the result is passed to the callback if one was given.
        schedulerView.setTimeslotResponse(timeslots,
                result -> {
                    setSchedulerButtonVisibility(false);
                    updateProfileContainerVisibility();

                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
        );
    }

    public void setSchedulerTime(long schedulerTime) {
        // The time is passed straight to the scheduler's picker.
        schedulerView.setPickerTime(schedulerTime);
    }

    public void showProposalError(APIError error) {
        logger.debug("Proposal Drawer: showProposalError : " + error);
        // The error must be non-null because getMessage is called on it. This only records the
        // error and sets the text; the panel appears only when updateView(ERROR) is called.
        proposalError = Optional.ofNullable(error);
        errorText.setText(error.getMessage());
    }

    @Override
    public void onSectionChanged(int sectionNumber) {
        // Section changes are only logged; they do not change the panel or the button.
        logger.debug("Proposal Drawer: onSectionClicked : " + sectionNumber);
    }

    /**
     * Clicking the select-first-proposal view posts an event instead of selecting an item
     * directly.
     */
    private OnClickListener accessibilityClickListener = clickedView -> ViaRiderApplication.getInstance().getEventBus().post(new SelectFirstProposalEvent());

    private OnClickListener scrollIndicatorClickListener = v -> {
        // If a proposal past the first is selected, the list scrolls to the top; otherwise it
        // scrolls to position 1. The indicator is then updated for the selected position, not for
        // the scroll target.
        if (proposalsAdapter.getCurrentSelectedProposal() > 0) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.smoothScrollToPosition(1);
        }
        updateScrollIndicatorForItem(proposalsAdapter.getCurrentSelectedProposal());
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // All three scroll states run the same update, so the indicator is refreshed when
            // dragging starts, while settling and at rest.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    updateFirstProposalIndicator();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    updateFirstProposalIndicator();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    updateFirstProposalIndicator();
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Also refreshes on every scroll step so the indicator follows the first visible row.
            updateFirstProposalIndicator();
        }
    };
}
