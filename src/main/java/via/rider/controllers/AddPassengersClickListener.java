/*
 * Forwards a tap on the add-passenger button to the presenter's addPassenger, which either posts a
 * count-changed event or raises the count by one.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.components.ViewClickListener;

class AddPassengersClickListener extends ViewClickListener {

    final RideMarkerPresenter presenter;

    AddPassengersClickListener(RideMarkerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewClick(View v) {
        presenter.addPassenger();
    }
}
