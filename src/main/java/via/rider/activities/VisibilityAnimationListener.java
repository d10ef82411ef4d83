/*
 * Sets the host's input enabled state from the stored flag when an animation ends or is cancelled:
 * input is on after a visible transition and off otherwise.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class VisibilityAnimationListener extends AnimatorListenerAdapter {

    final AddressSearchActivity host;
    final boolean visible;

    VisibilityAnimationListener(AddressSearchActivity host, boolean visible) {
        this.host = host;
        this.visible = visible;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        // A cancel is followed by onAnimationEnd, so the setting is applied twice then; the second
        // call only repeats the same value.
        host.setInputEnabled(visible);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        host.setInputEnabled(visible);
    }
}
