/*
 * Repeating heartbeat. Each run sends a heartbeat and reposts itself on a new Handler with a 3000
 * ms delay. The chain stops once the activity is finishing.
 */
package via.rider.activities;

import android.os.Handler;

class StreetViewHeartBeatRunnable implements Runnable {

    final StreetViewActivity streetViewActivity;

    StreetViewHeartBeatRunnable(StreetViewActivity streetViewActivity) {
        this.streetViewActivity = streetViewActivity;
    }

    @Override
    public void run() {
        StreetViewActivity.logger.debug("mHeartBeat.run()");
        if (!streetViewActivity.isFinishing()) {
            streetViewActivity.sendHeartBeat();
            streetViewActivity.heartBeatHandler = new Handler();
            streetViewActivity.heartBeatHandler.postDelayed(this, 3000L);
        }
    }
}
