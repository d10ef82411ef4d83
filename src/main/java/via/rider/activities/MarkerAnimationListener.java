/*
 * Restores the map overlay once its animation stops, whether it ends or is cancelled. The overlay
 * is set to GONE when the triggering event is not visible, and its background is set to the given
 * colour.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import via.rider.eventbus.event.MapOverlayEvent;

class MarkerAnimationListener extends AnimatorListenerAdapter {
    final MapActivity mapActivity;
    final MapOverlayEvent event;
    final int color;

    MarkerAnimationListener(MapActivity mapActivity, MapOverlayEvent event, int color) {
        this.mapActivity = mapActivity;
        this.event = event;
        this.color = color;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel and end run the same steps, so a cancelled animation leaves the overlay in the
        // same final state as a completed one.
        super.onAnimationCancel(animation);
        if (!event.isVisible()) {
            mapActivity.mapOverlay.setVisibility(View.GONE);
        }
        mapActivity.mapOverlay.setBackgroundColor(color);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!event.isVisible()) {
            mapActivity.mapOverlay.setVisibility(View.GONE);
        }
        mapActivity.mapOverlay.setBackgroundColor(color);
    }
}
