package via.rider.controllers;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.interfaces.DropoffListener;

/**
 * The panel under the pickup bar that offers dropoff suggestions once the pickup is set. Showing
 * or hiding the suggestions tells the listener that dropoff selection turned on or off.
 */
public class PickupController {
    /** Moves the map camera to a chosen suggestion. */
    public interface CameraMover {
        void moveCameraTo(LatLng target);
    }

    private final View view;
    private DropoffListener listener;
    private CameraMover cameraMover;
    private boolean suggestionsShown;
    private boolean suggestionsEnabled = true;
    private boolean doneButtonVisible;
    private boolean pickupSaved;
    private LatLng currentLocation;
    private ServicePolygon pickupLocation;

    public PickupController(View view) {
        this.view = view;
    }


    public void setListener(DropoffListener listener) {
        this.listener = listener;
    }

    public boolean isSuggestionsShown() {
        return suggestionsShown;
    }

    public void setSuggestionsEnabled(boolean enabled) {
        suggestionsEnabled = enabled;
        if (!enabled) {
            hideSuggestions();
        }
    }

    public void setDoneButtonVisible(boolean visible) {
        doneButtonVisible = visible;
    }

    public void showDropoffButton() {
        view.setVisibility(View.VISIBLE);
    }

    public void showDropoffSuggestions(LatLng currentLocation, ServicePolygon pickupLocation, float zoom, CameraMover mover) {
        this.currentLocation = currentLocation;
        this.pickupLocation = pickupLocation;
        this.cameraMover = mover;
        if (!suggestionsEnabled) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        setSuggestionsShown(true);
    }

    /** Shows the suggestions again with a new camera target handler when they are showing. */
    public void refreshSuggestions(CameraMover mover) {
        cameraMover = mover;
        if (suggestionsShown && suggestionsEnabled) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideDropoffSuggestions() {
        hideSuggestions();
    }

    public void hideSuggestions() {
        view.setVisibility(View.GONE);
        setSuggestionsShown(false);
    }

    private void setSuggestionsShown(boolean shown) {
        boolean changed = suggestionsShown != shown;
        suggestionsShown = shown;
        if (changed && listener != null) {
            listener.onDropoffSelectionChanged(shown);
        }
    }

    public void disable() {
        suggestionsEnabled = false;
        hideSuggestions();
    }

    public void disableViews() {
        view.setEnabled(false);
    }

    public void enableViews() {
        view.setEnabled(true);
    }

    public int getPickupHeight() {
        return view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
    }

    /** The rider picked the pickup: the chosen pickup is kept and the suggestions give way. */
    public void requestProposal() {
        pickupSaved = pickupLocation != null;
        hideSuggestions();
    }

    public void resetPickup() {
        pickupSaved = false;
        pickupLocation = null;
    }

    /** Shows the suggestions for the kept pickup again, when one was kept. */
    public void restorePickup() {
        if (pickupSaved && cameraMover != null) {
            showDropoffSuggestions(currentLocation, pickupLocation, 0f, cameraMover);
        }
    }

    public void reset() {
        suggestionsEnabled = true;
        doneButtonVisible = false;
        resetPickup();
        hideSuggestions();
    }

    public void refresh() {
        refreshSuggestions(cameraMover);
    }

    public void onAddressSearched() {
        hideSuggestions();
    }

    public void onRideBoarded() {
        disable();
    }

    /** Expanded shows the kept suggestions again; collapsed hides them. */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            refresh();
        } else {
            hideSuggestions();
        }
    }
}
