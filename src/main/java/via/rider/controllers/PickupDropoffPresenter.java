/*
 * Drives the pickup and drop-off address bar: it holds the pickup and drop-off states, which row
 * the search fills, and flags for clicks, proposals, route, zoom and email verification, and
 * pushes each change to the view. Non-empty address texts reach the view and are announced as
 * AddressChangedEvent, and drop-off state changes post DropoffStateEvent. Heartbeats arrive
 * through onStateChanged. Clicks are governed by two flags, viewClicksDisabled and
 * proposalRequested, which setEnabled, setProposalRequested and onDrawerClosed combine before
 * turning clicks on, and reset returns most of this to its starting values.
 */
package via.rider.controllers;

import android.location.Address;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.transition.TransitionListenerAdapter;

import via.rider.controllers.map.MapPresenter;

import java.util.ArrayList;

import via.rider.components.map.PickupDropoffAddressView;
import via.rider.eventbus.event.AddressChangedEvent;
import via.rider.eventbus.event.DropoffStateEvent;
import via.rider.eventbus.event.RefreshEmailEvent;
import via.rider.eventbus.event.ResetEvent;
import via.rider.interfaces.SearchView;
import via.rider.interfaces.listeners.ResultErrorListener;
import via.rider.listeners.StateListener;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.error.APIError;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.model.AddressType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.util.Logger;

import viavan.rider.R;

public class PickupDropoffPresenter extends BasePresenter<PickupDropoffAddressView> implements PickupDropoffAddressView.AddressViewListener, StateListener, ResultErrorListener {

    static final Logger LOG = Logger.getLogger(PickupDropoffPresenter.class);

    public enum PickupState {
        PICKUP_SET, PICKUP_NOT_SET
    }
    public enum DropoffState {
        DROPOFF_NOT_SET, DROPOFF_RESET, DROPOFF_SET
    }
    /**
     * Starts unset; setPickupState changes it, and resetToDefault, and through it reset, return it
     * to PICKUP_NOT_SET.
     */
    PickupState pickupState = PickupState.PICKUP_NOT_SET;
    /**
     * DROPOFF_RESET counts as set for isDropoffSet and shouldShowDropoffSuggestions, but not for
     * isDropoffSelected, which accepts only DROPOFF_SET.
     */
    DropoffState dropoffState = DropoffState.DROPOFF_NOT_SET;
    private boolean emailVerificationPending;
    /**
     * Null until the first refresh-email tap; each tap builds a new timer in
     * startRefreshEmailTimer.
     */
    private CountDownTimer refreshEmailTimer;

    /**
     * Which row the search works on: it picks the row that opens or closes in showAddressSearch
     * and hideAddressSearch, the icons in updateAddressViews and the clear button in
     * onAddressTextChanged.
     */
    private AddressType activeAddressType = AddressType.PICKUP;
    /**
     * History of search queries and their results, cleared when a heartbeat carries a feedback
     * ride.
     */
    private SearchedAddressRepository searchedAddresses = new SearchedAddressRepository();
    /**
     * Kept apart from the view's own click state: disableViewClicks alone leaves it false,
     * disableViewClicks2 sets it, and setEnabled, setProposalRequested and onDrawerClosed will not
     * turn clicks back on while it is true.
     */
    private boolean viewClicksDisabled = false;

    /**
     * One key listener instance serves both the pickup and the drop-off text fields.
     */
    private View.OnKeyListener keyListener = new EnterKeyListener(this);
    private FeatureToggleRepository featureToggles = new FeatureToggleRepository(getContext());
    /**
     * customAddress turns true on any typing and false when the map moves; routeShown and
     * proposalRequested are cleared by setMode(0), customAddress and autocompleteZoomMode by
     * reset, while dropoffSuggestionsVisible changes only through its setter.
     */
    private boolean autocompleteZoomMode, customAddress, dropoffSuggestionsVisible, routeShown, proposalRequested;
    private int dropoffIndex, mode;

    /**
     * Listeners are wired before the default texts go in; both defaults come from resources, and
     * each non-empty one also posts an AddressChangedEvent.
     */
    public PickupDropoffPresenter(PickupDropoffAddressView view, MapPresenter mapPresenter) {
        super(view);
        favoritesRepository = FavoritesAddressRepository.getInstance();
        setupViewListeners();
        setPickupAddress(getView().getResources().getString(R.string.pickup_default_address));
        setDropoffAddress(getView().getResources().getString(R.string.dropoff_default_address));
    }

    /**
     * The timer is given this presenter so its callbacks can act on it; cancelRefreshEmailTimer
     * stops it through the stored reference.
     */
    private void startRefreshEmailTimer() {
        // runs for 5 seconds, ticking every second
        refreshEmailTimer = new EmailVerificationTimer(this, 5000L, 1000L);
        refreshEmailTimer.start();
    }

    public PickupState getPickupState() {
        return pickupState;
    }

    public SearchView getAddressModel() {
        return getView();
    }

    public void clearViewState() {
        getView().clearState();
    }

    public boolean isViewReady() {
        return getView().isReady();
    }

    public boolean isDropoffSet() {
        return dropoffState == DropoffState.DROPOFF_RESET || dropoffState == DropoffState.DROPOFF_SET;
    }

    public boolean isViewExpanded() {
        return getView().isExpanded();
    }

    public boolean isViewClicksDisabled() {
        return viewClicksDisabled;
    }

    public boolean isEmailVerificationPending() {
        return emailVerificationPending;
    }

    public boolean isBookingAllowed() {
        return getView().isBookingAllowed();
    }

    public void postResetEvent() {
        postEvent(new ResetEvent());
    }

    /**
     * The view resets first, then the describe-drop-off button is hidden and both rows get edit
     * icons before the ResetEvent goes out; setting PICKUP_NOT_SET last keeps the describe button
     * hidden, since only PICKUP_SET shows it.
     */
    public void resetToDefault() {
        onViewReset();
        setDescribeDropoffVisibility(View.GONE);
        setPickupEditIcon(true);
        setDropoffEditIcon(true);
        postResetEvent();
        setPickupState(PickupState.PICKUP_NOT_SET);
    }

    public void showAddressSearch() {
        getView().showAddressSearch(getActiveAddressType());
    }

    public void hideAddressSearch() {
        getView().hideAddressSearch(getActiveAddressType());
    }

    protected void setupViewListeners() {
        getView().setOnDescribeDropoffClickListener(new AddressBarClickListener(this));
        getView().setOnDescribePickupClickListener(new PickupAddressBarClickListener(this));
        getView().setPickupEtKeyListener(keyListener);
        getView().setDropoffEtKeyListener(keyListener);
        // A refresh tap asks for the email state once, then disables its own button so it can't be
        // tapped again at once, and starts the timer.
        getView().setRefreshEmailClickListener(view -> {
            postEvent(new RefreshEmailEvent());
            getView().setRefreshEmailVerificationButtonEnabled(false);
            startRefreshEmailTimer();
        });
    }

    public void clearViewAddresses() {
        getView().clearAddresses();
    }

    /**
     * Null or empty text is ignored: neither the view nor the event bus hears of it.
     */
    public void setPickupAddress(@Nullable String address) {
        if(!TextUtils.isEmpty(address)) {
            getView().setPickupAddress(address);
            postEvent(new AddressChangedEvent(AddressType.PICKUP, address));
        }
    }

    public void setEmailVerificationPending(boolean pending) {
        this.emailVerificationPending = pending;
    }

    public void setCategoryIconEnabled(boolean enabled) {
        getView().setCategoryIconEnabled(enabled);
    }

    /**
     * True shows the edit icon and false the search icon; the parameter never hides the image.
     */
    public void setDropoffEditIcon(boolean visible) {
        getView().setDropoffLeftImage(visible ? R.drawable.ic_do_edit : R.drawable.ic_do_search);
    }

    public void setViewClicksDisabled(boolean viewClicksDisabled) {
        this.viewClicksDisabled = viewClicksDisabled;
    }

    public void setPickupEditIcon(boolean visible) {
        getView().setPickupLeftImage(visible ? R.drawable.ic_pu_edit : R.drawable.ic_pu_search);
    }

    public void setAddressDetailsVisible(boolean visible) {
        getView().setAddressDetailsVisible(visible, getActiveAddressType());
    }

    @Override public void onViewReset() {
        super.onViewReset();
    }

    @Override
    public void onError(APIError error) {

    }

    @Override
    public void onResultError(APIError error) {

    }

    /**
     * Before the first refresh tap there is no timer and this does nothing.
     */
    public void cancelRefreshEmailTimer() {
        if(refreshEmailTimer != null) {
            LOG.debug("BOOK_FLOW, cancelRefreshEmailVerificationTimer");
            refreshEmailTimer.cancel();
        }
    }

    @Override public void onResult(CancelRideResponse cancelRideResponse) {

    }

    public void disableViewClicks() {
        LOG.debug("DISABLED PICKUP BUTTON: disableViewClicks()");
        getView().disableClicks();
    }

    public void enableViewClicks() {
        LOG.debug("DISABLED PICKUP BUTTON: enableViewClicks()");
        getView().enableClicks();

    }

    /**
     * Follows pickup progress, not the active type: PICKUP until the pickup is set, DROPOFF after;
     * saveAddressResults uses it to choose where results go.
     */
    public AddressType getPickupAddressType() {
        return this.pickupState.equals(PickupState.PICKUP_NOT_SET) ? AddressType.PICKUP : AddressType.DROPOFF;
    }

    public AddressType getActiveAddressType() {
        return this.activeAddressType;
    }

    public String getDropoffAddress() {
        return getView().getDropoffAddress();
    }

    public int getDropoffViewHeight() {
        return getView().getDropoffViewHeight();
    }

    public String getPickupAddress() {
        return getView().getPickupAddress();
    }

    public int getPickupViewHeight() {
        return getView().getPickupViewHeight();
    }

    public void setPickupAddressTitle(@StringRes int resId) {
        getView().setPickupAddressTitle(resId);
    }

    public void setEmailVerificationWarning(String warning) {
        getView().setEmailVerificationWarningText(warning);
    }

    public void setDropoffAddress(@Nullable String address) {
        if (!TextUtils.isEmpty(address)) {
            getView().setDropoffAddress(address);
            postEvent(new AddressChangedEvent(AddressType.DROPOFF, address));
        }
    }

    public void setDescribeDropoffVisibility(int visibility) {
        getView().setDescribeDropoffVisibility(visibility);
    }

    public void setPickupState(@NonNull PickupState state) {
        this.pickupState = state;
        if (state == PickupState.PICKUP_SET) { // the drop-off is chosen next: its row opens the search
            setDescribeDropoffVisibility(View.VISIBLE);
        }
    }

    /**
     * Every state but DROPOFF_NOT_SET, DROPOFF_RESET included, posts DropoffStateEvent(true).
     */
    public void setDropoffState(@NonNull DropoffState state) {
        LOG.debug("DROPOFF BLOCKED set dropoff state to " + state.name());

        this.dropoffState = state;
        if(dropoffState == DropoffState.DROPOFF_NOT_SET) {
            postEvent(new DropoffStateEvent(false));
        } else {
            postEvent(new DropoffStateEvent(true));
        }
    }

    @Override
    public void onStateChanged(HeartBeatResponse heartBeatResponse, boolean stateChanged) {
        // A pending ride still searching for a driver, or without one, ends the handling here,
        // before any reset or history clearing.
        if ((heartBeatResponse.getPendingRideStatus() != null && heartBeatResponse.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER))
            || (heartBeatResponse.getPendingRideStatus() != null && heartBeatResponse.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER))) {
            return;
        }
        // Only a changed state with a ride status acts, and of the statuses only NO_SHOW does, by
        // resetting the view; the feedback branch runs when this test fails, e.g. an unchanged
        // state with a feedback ride clears the search history.
        if (heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null && stateChanged) {
            switch (heartBeatResponse.getCurrentRideDetails().getRideStatus()) {
                case NO_SHOW:
                    onViewReset();
                    break;
            }
        } else if (heartBeatResponse.getFeedbackRide() != null) {
            searchedAddresses.clear();
        }
    }

    public void setActiveAddressType(@NonNull AddressType activeAddressType) {
        this.activeAddressType = activeAddressType;
    }

    /**
     * Only the active row's clear button changes: shown for any text, gone when the field is
     * empty.
     */
    public void onAddressTextChanged(Editable s) {
        if (getActiveAddressType() == AddressType.PICKUP) {
            getView().setClearPickupVisibility(s.length() != 0 ? View.VISIBLE : View.GONE);
        } else {
            getView().setClearDropoffVisibility(s.length() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The query is read from the view for the same row, so the results are stored against that
     * row's current search text.
     */
    public void saveAddressResults(ArrayList<Address> addressResults) {
        if (getPickupAddressType().equals(AddressType.PICKUP)) {
            searchedAddresses.updatePickupAddress(getAddressModel().getSearchQuery(AddressType.PICKUP), addressResults);
        } else {
            searchedAddresses.updateDropoffAddress(getAddressModel().getSearchQuery(AddressType.DROPOFF), addressResults);
        }
    }

    public void addTransitionListener(TransitionListenerAdapter transitionListener) {
        getView().addTransitionListener(transitionListener);
    }

    @Override
    public void onError3(APIError apiError) {
        onError(apiError);
    }

    public SearchView getSearchView() {
        return getView();
    }

    /** Showing progress (a request for the bar's addresses runs) holds back taps on the rows. */
    public void showProgress(boolean show) {
        getView().setInProgress(show);
    }

    public void setLoading(boolean loading) {
        showProgress(loading);
    }

    public void setRequestInProgress(boolean inProgress) {
        showProgress(inProgress);
    }

    public PickupState getState() {
        return pickupState;
    }

    public boolean isPickupConfirmed() {
        return pickupState == PickupState.PICKUP_SET;
    }

    public boolean isPickupSet() {
        return isPickupConfirmed();
    }

    public boolean isDropoffSelected() {
        return dropoffState == DropoffState.DROPOFF_SET;
    }

    public boolean isDropoffMode() {
        return activeAddressType == AddressType.DROPOFF;
    }

    public boolean isInDropoffMode() {
        return isDropoffMode();
    }

    public AddressType getAddressType() {
        return getActiveAddressType();
    }

    public void setAddressType(@NonNull AddressType type) {
        setActiveAddressType(type);
        updateAddressViews();
    }

    /** The row being set shows its search icon, the other its edit icon. */
    public void updateAddressViews() {
        // E.g. with DROPOFF active the pickup row gets its edit icon (true) and the drop-off row
        // its search icon (false).
        setPickupEditIcon(activeAddressType != AddressType.PICKUP);
        setDropoffEditIcon(activeAddressType != AddressType.DROPOFF);
    }

    /** The banner stands while the rider's email waits for verification. */
    public void showEmailVerificationBanner() {
        // The pending flag is set along with the warning; hideEmailVerificationBanner clears both.
        setEmailVerificationPending(true);
        getView().setEmailVerificationWarningVisible(true);
    }

    public void hideEmailVerificationBanner() {
        setEmailVerificationPending(false);
        getView().setEmailVerificationWarningVisible(false);
    }

    public void setEmailWarning(String warning) {
        setEmailVerificationWarning(warning);
    }

    public void expand() {
        showAddressSearch();
    }

    public void collapse() {
        hideAddressSearch();
    }

    public void setClickable(boolean clickable) {
        if (clickable) {
            enableViewClicks();
        } else {
            disableViewClicks();
        }
    }

    public void setEnabled(boolean enabled) {
        // E.g. enabled is true while viewClicksDisabled is true: the view is enabled but its
        // clicks stay off.
        getView().setEnabled(enabled);
        setClickable(enabled && !viewClicksDisabled);
    }

    public void disableViewClicks2() {
        setViewClicksDisabled(true);
        disableViewClicks();
    }

    public void enableViewClicks2() {
        setViewClicksDisabled(false);
        enableViewClicks();
    }

    /** The open side menu covers the bar: its rows take no taps until it closes. */
    public void onDrawerOpened() {
        hideAddressSearch();
        disableViewClicks();
    }

    /**
     * Clicks return only if neither the disabled flag nor a pending proposal holds them back; the
     * search hidden on opening is not reopened.
     */
    public void onDrawerClosed() {
        if (!viewClicksDisabled && !proposalRequested) {
            enableViewClicks();
        }
    }

    public String getPickupInfo() {
        return getPickupAddress();
    }

    public String getDropoffInfo() {
        return getDropoffAddress();
    }

    public void setPickupText(String text) {
        setPickupAddress(text);
    }

    public void setDropoffText(String text) {
        setDropoffAddress(text);
    }

    public void setDestinationText(String text) {
        setDropoffAddress(text);
    }

    /** Puts text in the drop-off row without announcing an address change (e.g. the placeholder). */
    public void setDropoffAddress2(String text) {
        getView().setDropoffAddress(text);
    }

    public void setTitle(@StringRes int resId) {
        setPickupAddressTitle(resId);
    }

    /** An address typed or chosen in the search, rather than taken from the map's pin. */
    public boolean isCustomAddress() {
        return customAddress;
    }

    /** The map moved: the address now comes from the pin. */
    public void setCameraMoved(boolean moved) {
        // False leaves the flag as it was.
        if (moved) {
            customAddress = false;
        }
    }

    public void onSearchTextChanged(Editable text) {
        // Any typing marks the address as custom before the clear button is updated.
        customAddress = true;
        onAddressTextChanged(text);
    }

    public void showAddressSuggestions(ArrayList<Address> addresses) {
        // Results are only stored in the search history here; the view is not changed.
        saveAddressResults(addresses);
    }

    /** While the map is zoomed to an autocomplete result, the zoom mode is on. */
    public void setAutocompleteZoomMode(boolean zoomMode) {
        autocompleteZoomMode = zoomMode;
    }

    public boolean isZoomed() {
        return autocompleteZoomMode;
    }

    public boolean isAnimating() {
        return getView().isAnimating();
    }

    public void addListener(TransitionListenerAdapter listener) {
        addTransitionListener(listener);
    }

    public void setDropoffIndex(int index) {
        dropoffIndex = index;
    }

    public void setDropoffEnabled(boolean enabled) {
        getView().setDropoffEnabled(enabled);
    }

    public void setDropoffVisibility(int visibility) {
        getView().setDropoffVisibility(visibility);
    }

    public boolean isDropoffShown() {
        return getView().isDropoffShown();
    }

    public void setPickupEditable(boolean editable) {
        getView().setPickupEditable(editable);
    }

    public void disableFavoriteButton() {
        setCategoryIconEnabled(false);
    }

    public void setDropoffEta(int minutes) {
        getView().setDropoffEta(minutes);
    }

    /** Drop-off suggestions are shown once the pickup is set and while no drop-off is. */
    public void setDropoffSuggestionsVisible(boolean visible) {
        dropoffSuggestionsVisible = visible;
    }

    public boolean shouldShowDropoffSuggestions() {
        // A DROPOFF_RESET state also counts as set and hides the suggestions.
        return dropoffSuggestionsVisible && isPickupConfirmed() && !isDropoffSet();
    }

    /** With the route shown, both rows stand and the drop-off's describe button goes. */
    public void setRouteShown(boolean shown) {
        routeShown = shown;
        // Hiding the route only records the flag; the rows keep their current visibility.
        if (shown) {
            setDropoffVisibility(View.VISIBLE);
            setDescribeDropoffVisibility(View.GONE);
        }
    }

    /** While a proposal is asked for, the rows take no taps. */
    public void setProposalRequested(boolean requested) {
        proposalRequested = requested;
        // E.g. a request ending while viewClicksDisabled is true keeps clicks off.
        setClickable(!requested && !viewClicksDisabled);
    }

    /** Mode 0 is choosing addresses: no proposal asked for and no route shown. */
    public void setMode(int mode) {
        this.mode = mode;
        // Any other mode is only stored; clearing proposalRequested here does not change the
        // view's clicks.
        if (mode == 0) {
            routeShown = false;
            proposalRequested = false;
        }
    }

    /** Back to the start: the bar's defaults and no drop-off. */
    public void reset() {
        // resetToDefault already makes the pickup unset and gives both rows edit icons, so the
        // active type changes here without updateAddressViews; the drop-off state then posts
        // DropoffStateEvent(false). viewClicksDisabled, dropoffSuggestionsVisible and the email
        // flags keep their values.
        resetToDefault();
        setDropoffState(DropoffState.DROPOFF_NOT_SET);
        setActiveAddressType(AddressType.PICKUP);
        setMode(0);
        customAddress = false;
        autocompleteZoomMode = false;
        dropoffIndex = 0;
        showProgress(false);
    }
}
