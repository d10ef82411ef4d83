/*
 * While the activity is not finishing, each run sends one heartbeat and reposts itself 3000 ms
 * later on a new Handler kept in the activity's heartBeatHandler.
 */
package via.rider.activities;

import android.os.Handler;

class HeartBeatRunnable implements Runnable {

    final SearchingForDriverActivity activity;

    HeartBeatRunnable(SearchingForDriverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SearchingForDriverActivity.LOGGER.log("mHeartBeat.run()");
        if (!activity.isFinishing()) {
            activity.sendHeartBeat();
            activity.heartBeatHandler = new Handler();
            activity.heartBeatHandler.postDelayed(this, 3000L);
        }
    }
}
