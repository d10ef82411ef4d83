/*
 * Logs the end of the fade-in animation that PoiMarkerController.addMarkerWithAnimation starts on
 * a POI marker, using the controller's shared logger.
 */
package via.rider.controllers.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AddMarkerListener extends AnimatorListenerAdapter {
    final PoiMarkerController controller;

    AddMarkerListener(PoiMarkerController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        PoiMarkerController.log.debug("DISABLED PICKUP BUTTON: addMarkerWithAnimation() end");
    }
}
