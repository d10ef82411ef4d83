/*
 * Self-rescheduling heartbeat. Each run sends a heartbeat, then posts itself again on the
 * activity's handler after heartbeatDelay. The loop stops at the first run that finds the activity
 * finishing.
 */
package via.rider.activities;

class MapHeartBeatRunnable implements Runnable {
    final MapActivity mapActivity;

    MapHeartBeatRunnable(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void run() {
        MapActivity.log.debug("mHeartBeat.run()");
        if (mapActivity.isFinishing()) return;

        mapActivity.sendHeartbeat();

        MapActivity.log.debug("regular heartbeat runnable");
        mapActivity.heartbeatHandler.postDelayed(this, mapActivity.heartbeatDelay);
    }
}
