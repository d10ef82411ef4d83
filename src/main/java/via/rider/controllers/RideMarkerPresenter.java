package via.rider.controllers;

import android.view.View;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import via.rider.components.map.MarkerView;
import via.rider.eventbus.event.MarkerUpdateEvent;
import via.rider.eventbus.event.PassengerCountChangedEvent;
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
 */
public class RideMarkerPresenter extends BasePresenter<MarkerView>
        implements StateListener {

    private static final Logger LOG = Logger.getLogger(RideMarkerPresenter.class);

    private MarkerType markerType = MarkerType.PICKUP;

    public RideMarkerPresenter(MarkerView view) {
        super(view);
        this.featureToggleRepository = new FeatureToggleRepository(getContext());

        setupMarkerListeners();
    }

    /**
     * With plus-one types enabled, changing the count is left to PassengerCountChangedEvent
     * handlers. Otherwise the count steps by one and updatePassengerCount clamps it.
     */
    final void addPassenger() {
        if (featureToggleRepository.isPlusOneTypesEnabled()) {
            postEvent(new PassengerCountChangedEvent());
        } else {
            updatePassengerCount(getView().getPassengersCount() + 1, true, true);
        }
    }

    /**
     * Going from 1 to 0 leaves the view unchanged, because updatePassengerCount ignores counts
     * below 1.
     */
    final void removePassenger() {
        if (featureToggleRepository.isPlusOneTypesEnabled()) {
            postEvent(new PassengerCountChangedEvent());
        } else {
            updatePassengerCount(getView().getPassengersCount() - 1, true, true);
        }
    }

    private void setupMarkerListeners() {
        getView().setDropoffMarkerClickListener(new DropoffMarkerClickListener(this));
        getView().setAddPassengersClicklListener(new AddPassengersClickListener(this));
        getView().setRemovePassengersClicklListener(new RemovePassengersClickListener(this));
        getView().setDropoffInfoBubbleClickListener(new DropoffInfoBubbleClickListener(this));
    }

    public void postMarkerUpdate() {
        postEvent(new MarkerUpdateEvent(isDropoffMarkerShown(), isPickupMarkerShown()));
    }

    /**
     * Each visibility setter posts a MarkerUpdateEvent afterwards, so listeners read the new
     * state.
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
     * Posts two MarkerUpdateEvents, one per marker setter. The bubble setters post none.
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

    /**
     * ACCEPTED hides the pickup marker and passenger bubble with INVISIBLE, while BOARDED uses
     * GONE. CANCELLED and NO_SHOW reset the count to 1 without analytics or animation.
     */
    @Override
    public void onStateChanged(HeartBeatResponse heartBeatResponse, boolean stateChanged) {
        if ((heartBeatResponse.getPendingRideStatus() != null && heartBeatResponse.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER))
                || (heartBeatResponse.getPendingRideStatus() != null && heartBeatResponse.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER))) {
            return;
        }
        if (stateChanged && heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null) {
            switch (heartBeatResponse.getCurrentRideDetails().getRideStatus()) {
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
        // A maximum of 1 or less forces GONE, whatever visibility is requested.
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
     * The equality check runs before clamping. With max 4 and current 4, a request of 5 still
     * clamps to 4 and reapplies the buttons and analytics. Requests of 0 or less change nothing.
     */
    public void updatePassengerCount(int newCount, boolean sendAnalytics, boolean withAnimation) {
        int currentPaxCount = getView().getPassengersCount();
        if (currentPaxCount == newCount) {
            return;
        }
        int maxPaxCount = featureToggleRepository.getMaxAllowedPassengersCount();
        int count = Math.min(newCount, maxPaxCount);
        if (count > 0) {
            getView().setPassengersCountText(count);
            if (maxPaxCount == 1) {
                getView().setPassengerButtonsVisible(false, false);
            } else if (count == maxPaxCount) {
                getView().showSinglePassengerButton(false, withAnimation);
            } else if (count == 1) {
                getView().showSinglePassengerButton(true, withAnimation);
            } else {
                getView().showBothPassengerButtons(withAnimation);
            }

            // The analytics event reports the clamped count, not newCount.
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

    /**
     * A null or empty list counts as one passenger.
     */
    public void onPassengerListChanged(@Nullable List<PlusOneType> passengers) {
        int updateCount = CollectionUtils.isCollectionEmpty(passengers) ? 1 : PlusOneManager.countPassengers(passengers);
        updatePassengerCount(updateCount, true, true);
    }

    /**
     * For programmatic changes: no analytics, no animation.
     */
    public void setPassengerCount(int newCount) {
        updatePassengerCount(newCount, false, false);
    }

    @Override
    public boolean isMarkerUpdateBlocked() {
        return false;
    }

    /**
     * Any type other than PICKUP gets the dropoff icons.
     */
    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
        getView().setAddPassengerIcon(this.markerType.equals(MarkerType.PICKUP) ? R.drawable.ic_add_passenger_pu : R.drawable.ic_add_passenger_do);
        getView().setRemovePassengerIcon(this.markerType.equals(MarkerType.PICKUP) ? R.drawable.ic_remove_passenger_pu : R.drawable.ic_remove_passenger_do);
    }
}
