package via.rider.activities;

/**
 * Sends a heartbeat and posts itself again after heartbeatDelay. Once the activity is finishing,
 * it stops rescheduling.
 */
class HeartBeatRunnable3 implements Runnable {
    final MapActivity mapActivity;

    HeartBeatRunnable3(MapActivity mapActivity) {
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
