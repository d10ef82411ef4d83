/*
 * Moves marker and passenger-count state between rider taps, heartbeats and the MarkerView. Add
 * and remove taps come through the listeners wired in the constructor: with plus-one types on they
 * only post a PassengerCountChangedEvent, otherwise they step the count through
 * updatePassengerCount, which clamps it to the toggled maximum, picks the buttons and may log
 * analytics. The count itself lives in the view and is read back from it. Each pin visibility
 * change posts a MarkerUpdateEvent with both pins' state, and heartbeats hide or restore markers
 * by ride status.
 */
package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.components.map.MarkerView;
import via.rider.eventbus.event.MarkerUpdateEvent;
import via.rider.eventbus.event.PassengerCountChangedEvent;
import via.rider.eventbus.event.PassengerCountEvent;
import via.rider.listeners.StateListener;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.model.passengers.PlusOneType;
import via.rider.frontend.error.APIError;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.managers.PlusOneManager;
import via.rider.model.MarkerType;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.Analytics;
import via.rider.util.CollectionUtils;
import via.rider.util.Logger;

import viavan.rider.R;

/**
 * Presenter for map markers: pickup and dropoff markers, their bubbles, and the passenger count.
 * The marker type says which marker is the centre pin (pickup while the pickup is chosen, then
 * drop-off). The passenger part: the count and its bubble, the add and remove buttons, loading of
 * the passenger types, and editing, which ends once the pickup is confirmed.
 */
public class RideMarkerPresenter extends BasePresenter<MarkerView>
        implements StateListener {

    private static final Logger LOG = Logger.getLogger(RideMarkerPresenter.class);

    /**
     * Starts as PICKUP; only setMarkerType changes it, and it picks the centre pin and the
     * passenger button icons.
     */
    private MarkerType markerType = MarkerType.PICKUP;
    /**
     * pickupConfirmed and editingDisabled must both be false for setPickupConfirmed and
     * hideLoading to show the buttons.
     */
    private boolean pickupConfirmed;
    private boolean editingDisabled;
    /**
     * Holds a copy of the last list passed to setMarkers; being final, it is cleared and refilled
     * rather than replaced.
     */
    private final List<Object> markers = new ArrayList<>();
    /**
     * Always a private copy: saveSelectedPlusOnes copies in and getSelectedPlusOnes copies out, so
     * callers can't change it.
     */
    private List<PlusOneType> selectedPlusOnes = new ArrayList<>();

    public RideMarkerPresenter(MarkerView view) {
        super(view);
        // Set before the listeners are wired, because the add and remove handlers read it.
        this.featureToggleRepository = new FeatureToggleRepository(getContext());

        setupMarkerListeners();
    }

    /**
     * E.g. with plus-one types off and a count of 2, the count becomes 3 through
     * changePassengerCount.
     */
    final void addPassenger() {
        if (featureToggleRepository.isPlusOneTypesEnabled()) {
            postEvent(new PassengerCountChangedEvent());
        } else {
            changePassengerCount(getView().getPassengersCount() + 1);
        }
    }

    /**
     * From a count of 1 the request is 0, which updatePassengerCount does not apply, so no event
     * is posted.
     */
    final void removePassenger() {
        if (featureToggleRepository.isPlusOneTypesEnabled()) {
            postEvent(new PassengerCountChangedEvent());
        } else {
            changePassengerCount(getView().getPassengersCount() - 1);
        }
    }

    /** The rider's step of the count; a count that changed is told by a PassengerCountEvent. */
    private void changePassengerCount(int newCount) {
        // The event depends on the view's count before and after, not on the request: e.g. with a
        // maximum of 4 and 4 shown, adding asks for 5, which is clamped to 4, so nothing is
        // posted.
        int before = getView().getPassengersCount();
        updatePassengerCount(newCount, true, true);
        if (getView().getPassengersCount() != before) {
            postEvent(new PassengerCountEvent(getView().getPassengersCount()));
        }
    }

    /**
     * Each listener holds this presenter and calls back into it; both drop-off listeners post a
     * BackgroundInitTask.
     */
    private void setupMarkerListeners() {
        getView().setDropoffMarkerClickListener(new DropoffMarkerClickListener(this));
        getView().setAddPassengersClicklListener(new AddPassengersClickListener(this));
        getView().setRemovePassengersClicklListener(new RemovePassengersClickListener(this));
        getView().setDropoffInfoBubbleClickListener(new DropoffInfoBubbleClickListener(this));
    }

    /**
     * Reads both pins' shown state from the view at call time, so it must follow the visibility
     * change it reports.
     */
    public void postMarkerUpdate() {
        postEvent(new MarkerUpdateEvent(isDropoffMarkerShown(), isPickupMarkerShown()));
    }

    /**
     * Takes any View visibility constant despite the parameter's name.
     */
    public void setDropoffMarkerVisible(int visibilityGone) {
        getView().setDropoffMarkerVisibility(visibilityGone);
        postMarkerUpdate();

    }

    public void setDropoffMarkerEnabled(boolean enabled) {
        getView().setDropoffMarkerEnabled(enabled);
    }

    public void setPickupMarkerEnabled(boolean enabled) {
        getView().setPickupMarkerEnabled(enabled);
    }

    public void setPickupMarkerVisible(int visibilityVisible) {
        getView().setPickupMarkerVisibility(visibilityVisible);
        postMarkerUpdate();
    }

    public int getAddPassengerVisibility() {
        return getView().getAddPassengerIconVisibility();
    }

    public int getPassengersCount() {
        return getView().getPassengersCount();
    }

    public int getRemovePassengerVisibility() {
        return getView().getRemovePassengerIconVisibility();
    }

    public String getPassengersCountText() {
        return getView().getSTPassengersCountText();
    }

    /**
     * Each pin change posts its own MarkerUpdateEvent, so two go out; the bubble changes post
     * none.
     */
    public void hideAllMarkers() {
        setPickupMarkerVisible(View.GONE);
        setDropoffMarkerVisible(View.GONE);
        setDropoffInfoBubbleVisible(View.GONE);
        setPassengersBubbleVisible(View.GONE);
    }

    public boolean isPickupMarkerShown() {
        return getView().isPickupMarkerShown();
    }

    public boolean isDropoffMarkerShown() {
        return getView().isDropoffMarkerShown();
    }

    public void resetPassengerBubble() {
        getView().resetPassengersBubble();
        postMarkerUpdate();
    }

    public void hideBubble() {
        getView().hideBubble();
    }

    public void showBubble() {
        getView().showBubble();
    }

    @Override
    public void onStateChanged(HeartBeatResponse heartBeatResponse, boolean stateChanged) {
        // A pending ride still searching for a driver, or without one, leaves the markers as they
        // are.
        if ((heartBeatResponse.getPendingRideStatus() != null && heartBeatResponse.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER))
                || (heartBeatResponse.getPendingRideStatus() != null && heartBeatResponse.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER))) {
            return;
        }
        if (stateChanged && heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null) {
            switch (heartBeatResponse.getCurrentRideDetails().getRideStatus()) {
                // ACCEPTED makes the pickup pin and passenger bubble INVISIBLE, keeping their
                // layout space, and makes the drop-off pin and its label GONE.
                case ACCEPTED:
                    setPickupMarkerVisible(View.INVISIBLE);
                    setPassengersBubbleVisible(View.INVISIBLE);
                    setDropoffMarkerVisible(View.GONE);
                    setDropoffInfoBubbleVisible(View.GONE);
                    break;
                case BOARDED:
                    setPickupMarkerVisible(View.GONE);
                    setPassengersBubbleVisible(View.GONE);
                    setDropoffMarkerVisible(View.GONE);
                    setDropoffInfoBubbleVisible(View.GONE);
                    break;
                // CANCELLED and NO_SHOW go back to one passenger through the silent setter; only
                // NO_SHOW shows the pickup pin again.
                case CANCELLED:
                    setPassengerCount(1);
                    break;
                case NO_SHOW:
                    setPassengerCount(1);
                    setPickupMarkerVisible(View.VISIBLE);
                    break;
                default:
            }
        }
    }

    public void setDropoffInfoBubbleVisible(int visibilityVisible) {
        getView().setDropoffInfoBubbleVisibility(visibilityVisible);
    }

    public void setPassengersBubbleAnimatedVisible(int visibility) {
        // With a maximum of 1 passenger or fewer the bubble is forced GONE whatever is asked, here
        // and in setPassengersBubbleVisible.
        getView().setPassengersBubbleAnimatedVisibility(featureToggleRepository.getMaxAllowedPassengersCount() <= 1 ? View.GONE : visibility);
    }

    public void setPassengersBubbleVisible(int visibility) {
        getView().setPassengersBubbleVisibility(featureToggleRepository.getMaxAllowedPassengersCount() <= 1 ? View.GONE : visibility);
    }

    public void setStZoneTextVisible(boolean visible) {
        getView().setStZoneTextVisible(visible);
    }

    public void setBubbleOffset(int left, int top) {
        getView().setBubbleOffset(left, top);
    }

    @Override
    public void onError(APIError error) {

    }

    /**
     * The early return compares the request before clamping, so a request above the maximum still
     * runs: e.g. current 4, max 4, new 5 sets the text to 4 and, when asked for, logs analytics
     * from 4 to 4.
     */
    public void updatePassengerCount(int newCount, boolean sendAnalytics, boolean withAnimation) {
        int currentPaxCount = getView().getPassengersCount();
        if (currentPaxCount == newCount) {
            return;
        }
        int maxPaxCount = featureToggleRepository.getMaxAllowedPassengersCount();
        int count = Math.min(newCount, maxPaxCount);
        // A count of 0 or less changes nothing.
        if (count > 0) {
            getView().setPassengersCountText(count);
            // A maximum of 1 hides both buttons; the maximum and the count 1 each take the
            // single-button layout with a different flag, and any count between shows both, e.g.
            // with max 4: 1 gives single(true), 3 gives both, 4 gives single(false).
            if (maxPaxCount == 1) {
                getView().setPassengerButtonsVisible(false, false);
            } else if (count == maxPaxCount) {
                getView().showSinglePassengerButton(false, withAnimation);
            } else if (count == 1) {
                getView().showSinglePassengerButton(true, withAnimation);
            } else {
                getView().showBothPassengerButtons(withAnimation);
            }

            // Analytics are skipped when plus-one types are on or the caller asks for none.
            if (sendAnalytics && !featureToggleRepository.isPlusOneTypesEnabled()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("method", "bubble_selector");
                map.put("from_passenger_count", String.valueOf(currentPaxCount));
                map.put("to_passenger_count", String.valueOf(count));
                Analytics.logEventWithAttributes("passenger_update_method",
                        MParticle.EventType.Transaction,
                        map);
            }
        }
    }

    public void onPassengerListChanged(@Nullable List<PlusOneType> passengers) {
        // A null or empty list counts as one passenger.
        int updateCount = CollectionUtils.isCollectionEmpty(passengers) ? 1 : PlusOneManager.countPassengers(passengers);
        updatePassengerCount(updateCount, true, true);
    }

    /**
     * Silent path: no analytics and no animation.
     */
    public void setPassengerCount(int newCount) {
        updatePassengerCount(newCount, false, false);
    }

    @Override
    public boolean isMarkerUpdateBlocked() {
        return false;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
        // Every type but PICKUP takes the drop-off icons.
        getView().setAddPassengerIcon(this.markerType.equals(MarkerType.PICKUP) ? R.drawable.ic_add_passenger_pu : R.drawable.ic_add_passenger_do);
        getView().setRemovePassengerIcon(this.markerType.equals(MarkerType.PICKUP) ? R.drawable.ic_remove_passenger_pu : R.drawable.ic_remove_passenger_do);
    }

    @Override
    public void onError3(APIError apiError) {
        onError(apiError);
    }

    public boolean isPickupMode() {
        return markerType == MarkerType.PICKUP;
    }

    public boolean isDropoffMode() {
        return markerType == MarkerType.DROPOFF;
    }

    public boolean isPickupSelected() {
        return isPickupMode();
    }

    public boolean isDropoffSelected() {
        return isDropoffMode();
    }

    /** The centre pin is the marker of the address being chosen. */
    public void setCenterPinVisibility(int visibility) {
        // Any type other than PICKUP moves the drop-off pin.
        if (isPickupMode()) {
            setPickupMarkerVisible(visibility);
        } else {
            setDropoffMarkerVisible(visibility);
        }
    }

    public void setPickupPinVisibility(int visibility) {
        setPickupMarkerVisible(visibility);
    }

    public void setDropoffPinVisibility(int visibility) {
        setDropoffMarkerVisible(visibility);
    }

    public void setMarkersEnabled(boolean enabled) {
        setPickupMarkerEnabled(enabled);
        setDropoffMarkerEnabled(enabled);
    }

    public void setMarkersClickable(boolean clickable) {
        getView().setMarkersClickable(clickable);
    }

    /** Back to choosing the pickup: pickup pin shown, drop-off hidden, one passenger. */
    public void resetMarkers() {
        // The type is set first so the passenger icons switch to pickup before the pins change.
        setMarkerType(MarkerType.PICKUP);
        setMarkersEnabled(true);
        setPickupMarkerVisible(View.VISIBLE);
        setDropoffMarkerVisible(View.GONE);
        setDropoffInfoBubbleVisible(View.GONE);
        resetPassengerBubble();
    }

    public void setVisibility(int visibility) {
        getView().setVisibility(visibility);
    }

    /** Keeps the markers clear of the top views and bottom buttons. */
    public void setPaddings(int top, int bottom) {
        getView().setVerticalMargins(top, bottom);
    }

    /** The extra markers (e.g. stations) shown with the pins; null clears them. */
    public void setMarkers(List<?> markers) {
        // The given list is copied, so later changes to it do not reach this presenter.
        this.markers.clear();
        if (markers != null) {
            this.markers.addAll(markers);
        }
    }

    /** The count as the bubble shows it, e.g. "3". */
    public String getPassengersText() {
        return getPassengersCountText();
    }

    public int getPassengerCount() {
        return getPassengersCount();
    }

    public boolean canAddPassenger() {
        // These match updatePassengerCount's bounds: at most the toggled maximum, at least 1.
        return getPassengersCount() < featureToggleRepository.getMaxAllowedPassengersCount();
    }

    public boolean canRemovePassenger() {
        return getPassengersCount() > 1;
    }

    /** Each page of the bubble is a passenger count; selecting one sets it. */
    public void selectPage(int page, boolean withAnimation, boolean sendAnalytics) {
        // The page number is the count itself, so page 0 changes nothing.
        updatePassengerCount(page, sendAnalytics, withAnimation);
    }

    public void updatePassengers(List<PlusOneType> passengers) {
        onPassengerListChanged(passengers);
    }

    public void updatePassengers(int count) {
        setPassengerCount(count);
    }

    public void setPassengersCount(int count) {
        setPassengerCount(count);
    }

    public void setPassengerCount(List<PlusOneType> passengers) {
        // At least 1, whatever the list counts, and set silently, unlike onPassengerListChanged.
        setPassengerCount(Math.max(1, PlusOneManager.countPassengers(passengers)));
    }

    public List<PlusOneType> getSelectedPlusOnes() {
        return new ArrayList<>(selectedPlusOnes);
    }

    public void saveSelectedPlusOnes(@Nullable List<PlusOneType> plusOnes) {
        selectedPlusOnes = plusOnes == null ? new ArrayList<>() : new ArrayList<>(plusOnes);
    }

    /** Once the pickup is confirmed the count is shown but can no longer be changed. */
    public void setPickupConfirmed(boolean confirmed) {
        pickupConfirmed = confirmed;
        // The buttons show only while neither flag holds.
        getView().setPassengerButtonsVisible(!confirmed && !editingDisabled);
    }

    public void disableEditing() {
        editingDisabled = true;
        // The flag is set first so a later setPickupConfirmed(false) or hideLoading does not bring
        // the buttons back.
        getView().setPassengerButtonsVisible(false);
    }

    /** Proposals have come: the count shows with the buttons it allows and can be changed again. */
    public void enableEditing() {
        editingDisabled = false;
        int count = getPassengersCount();
        getView().setPassengersCountText(count);
        // E.g. with max 4: a count of 4 shows only remove, 1 only add, 2 both.
        getView().setPassengerButtonVisibilities(count < featureToggleRepository.getMaxAllowedPassengersCount(), count > 1);
        showBubble();
    }

    public void setAddButtonVisibility(int visibility) {
        // The other button's current visibility is read back so only this one changes; INVISIBLE
        // and GONE both hide.
        getView().setPassengerButtonVisibilities(visibility == View.VISIBLE, getView().getRemovePassengerIconVisibility() == View.VISIBLE);
    }

    public void setRemoveButtonVisibility(int visibility) {
        getView().setPassengerButtonVisibilities(getView().getAddPassengerIconVisibility() == View.VISIBLE, visibility == View.VISIBLE);
    }

    /** The add and remove buttons together (the count selector). */
    public void setButtonVisibility(int visibility) {
        // Both buttons follow the same value; anything but VISIBLE hides both.
        getView().setPassengerButtonVisibilities(visibility == View.VISIBLE, visibility == View.VISIBLE);
    }

    public void setSelectorVisibility(int visibility) {
        setButtonVisibility(visibility);
    }

    public void setCountVisibility(int visibility) {
        setPassengersBubbleVisible(visibility);
    }

    public void setCounterVisibility(int visibility) {
        setPassengersBubbleVisible(visibility);
    }

    public void setBubbleVisibility(int visibility) {
        setPassengersBubbleAnimatedVisible(visibility);
    }

    /** The bubble's animation container, which holds the count and its buttons. */
    public void setContainerVisibility(int visibility) {
        // INVISIBLE and GONE both hide the bubble.
        if (visibility == View.VISIBLE) {
            showBubble();
        } else {
            hideBubble();
        }
    }

    /** The label under the drop-off marker (its info bubble). */
    public void setLabelVisibility(int visibility) {
        setDropoffInfoBubbleVisible(visibility);
    }

    /** The booked ride's summary stands in the drop-off info bubble. */
    public void setSummaryVisibility(int visibility) {
        setDropoffInfoBubbleVisible(visibility);
    }

    /** The booked ride's drop-off marker. */
    public void setBookedViewVisibility(int visibility) {
        setDropoffMarkerVisible(visibility);
    }

    /** While the passenger types load the buttons wait. */
    public void showLoading() {
        getView().setPassengerButtonsVisible(false);
    }

    public void hideLoading() {
        // Restores the same rule as setPickupConfirmed, so ending a load never shows buttons that
        // a confirmed pickup or disabled editing hides.
        getView().setPassengerButtonsVisible(!pickupConfirmed && !editingDisabled);
    }

    /** The count a deep link brings, set without analytics. */
    public void setPassengers(int count) {
        setPassengerCount(count);
    }
}
