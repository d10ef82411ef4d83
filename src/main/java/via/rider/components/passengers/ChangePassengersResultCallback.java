/*
 * Recomputes the add and remove button states across a ChangePassengersView whenever one passenger
 * row reports a change, reading the view's shared passengers list and response limits.
 */
package via.rider.components.passengers;

import androidx.annotation.Nullable;

import via.rider.frontend.model.passengers.PlusOneType;
import via.rider.listeners.ResultCallback;
import via.rider.managers.PlusOneManager;
import via.rider.util.CollectionUtils;

class ChangePassengersResultCallback implements ResultCallback<PlusOneType> {
    final ChangePassengersView view;

    ChangePassengersResultCallback(ChangePassengersView view) {
        this.view = view;
    }

    @Override
    public void onResult(@Nullable PlusOneType data) {
        ChangePassengersView.LOG.log("ChangePassengersView: passengers change");
        // Does nothing before setPassengersTypes fills the list. For example, a count of 3 with a
        // maximum of 3 disables adding, and a count of 1 disables removing.
        if (!CollectionUtils.isCollectionEmpty(view.passengers)) {
            int currentPassengersCount = PlusOneManager.countPassengers(view.passengers);
            view.setAddPassengersEnabled(currentPassengersCount < view.response.getMaximumTotalPassengersCount());
            view.setRemovePassengersEnabled(currentPassengersCount > 1);
        }
    }
}
