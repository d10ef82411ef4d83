package via.rider.controllers;

import android.view.View;

import java.util.List;

import via.rider.components.map.MarkerView;
import via.rider.frontend.model.passengers.PlusOneType;
import via.rider.managers.PlusOneManager;

/**
 * The passenger part of the pickup marker: the count and its bubble, the add and remove buttons,
 * loading of the passenger types, and editing, which ends once the pickup is confirmed.
 */
public class PassengersController extends RideMarkerPresenter {
    private boolean pickupConfirmed;
    private boolean editingDisabled;

    public PassengersController(MarkerView view) {
        super(view);
    }

    /** The count as the bubble shows it, e.g. "3". */
    public String getPassengersText() {
        return getPassengersCountText();
    }

    public int getPassengerCount() {
        return getPassengersCount();
    }

    public int getPassengersCount2() {
        return getPassengersCount();
    }

    public void updatePassengers(List<PlusOneType> passengers) {
        onPassengerListChanged(passengers);
    }

    /** Once the pickup is confirmed the count is shown but can no longer be changed. */
    public void setPickupConfirmed(boolean confirmed) {
        pickupConfirmed = confirmed;
        getView().setPassengerButtonsVisible(!confirmed && !editingDisabled);
    }

    public void disableEditing() {
        editingDisabled = true;
        getView().setPassengerButtonsVisible(false);
    }

    public void setAddButtonVisibility(int visibility) {
        getView().setPassengerButtonVisibilities(visibility == View.VISIBLE, getView().getRemovePassengerIconVisibility() == View.VISIBLE);
    }

    public void setRemoveButtonVisibility(int visibility) {
        getView().setPassengerButtonVisibilities(getView().getAddPassengerIconVisibility() == View.VISIBLE, visibility == View.VISIBLE);
    }

    public void setCountVisibility(int visibility) {
        setPassengersBubbleVisible(visibility);
    }

    public void setBubbleVisibility(int visibility) {
        setPassengersBubbleAnimatedVisible(visibility);
    }

    /** While the passenger types load the buttons wait. */
    public void showLoading() {
        getView().setPassengerButtonsVisible(false);
    }

    public void hideLoading() {
        getView().setPassengerButtonsVisible(!pickupConfirmed && !editingDisabled);
    }

    public void setPassengerCount(List<PlusOneType> passengers) {
        setPassengerCount(Math.max(1, PlusOneManager.countPassengers(passengers)));
    }
}
