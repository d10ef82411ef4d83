/*
 * Clears the activity's pickup flag once a map transition stops, whether it ran to the end or was
 * cancelled, so an interrupted transition can't leave the flag set. The superclass hooks run
 * first.
 */
package via.rider.activities;

import androidx.annotation.NonNull;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;

class MapTransitionListener extends TransitionListenerAdapter {

    final MapActivity activity;

    MapTransitionListener(MapActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTransitionCancel(@NonNull Transition transition) {
        super.onTransitionCancel(transition);
        activity.setPickUp(false);
    }

    @Override
    public void onTransitionEnd(@NonNull Transition transition) {
        super.onTransitionEnd(transition);
        activity.setPickUp(false);
    }
}
