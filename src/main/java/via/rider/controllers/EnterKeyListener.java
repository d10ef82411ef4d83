package via.rider.controllers;

import android.view.KeyEvent;
import android.view.View;

/**
 * The event-listener for the search field-view's enter-key click
 */
class EnterKeyListener implements View.OnKeyListener {

    final PickupDropoffPresenter presenter;

    /**
     * Creates a new instance of {@link EnterKeyListener}
     * @param presenter is a reference to {@link PickupDropoffPresenter}
     */
    EnterKeyListener(PickupDropoffPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)  {
        // Consumes only the Enter key-down. Key-up and all other keys fall through to default
        // handling, and the presenter is not called here.
        return (event.getAction() == KeyEvent.ACTION_DOWN)  && (keyCode == KeyEvent.KEYCODE_ENTER);
    }
}
