/*
 * Finishes an address selection once its animation stops. The host receives the selected event and
 * its input is re-enabled, whether the animation ends or is cancelled.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import via.rider.eventbus.event.AddressSelectedEvent;

class EventAnimationListener extends AnimatorListenerAdapter {

    final AddressSearchActivity host;
    final AddressSelectedEvent event;
    /**
     * Guards against a double run, because a cancelled Animator reports onAnimationCancel and then
     * onAnimationEnd. The first callback sets the flag and the second returns early.
     */
    private boolean applied;

    EventAnimationListener(AddressSearchActivity host, AddressSelectedEvent event) {
        this.host = host;
        this.event = event;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        if (applied) return;
        applied = true;
        host.onLocationSelected(event);
        host.setInputEnabled(true);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (applied) return;
        applied = true;
        host.onLocationSelected(event);
        host.setInputEnabled(true);
    }
}
