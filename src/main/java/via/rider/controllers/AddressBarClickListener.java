package via.rider.controllers;

import android.view.View;

import via.rider.components.ViewClickListener;
import via.rider.util.Analytics;

/**
 * This ({@link ViewClickListener} is responsible to handle clicks on the address bar view.
 */
class AddressBarClickListener extends ViewClickListener {

    final PickupDropoffPresenter presenter;

    /**
     * Creates a new instance of {@link AddressBarClickListener}.
     *
     * @param presenter is a reference to {@link PickupDropoffPresenter}
     */
    AddressBarClickListener(PickupDropoffPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Clicks while the view is in progress are ignored. Otherwise the click is logged and the
     * presenter's dropoffState is posted as the event.
     */
    @Override
    public void onViewClick(View view) {
        if (!presenter.getView().isInProgress()) {
            Analytics.logEvent("do_address_bar_click");
            presenter.postEvent(presenter.dropoffState);
        }
    }
}
