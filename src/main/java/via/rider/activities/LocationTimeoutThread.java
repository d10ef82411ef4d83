/*
 * Sleeps in steps of stepMillis until timeoutMillis has passed or the monitor reports done. It
 * then reports null to the listener on the main thread if monitor.finish() returns true.
 */
package via.rider.activities;

import via.rider.listeners.LocationResultListener;
import via.rider.util.BackgroundExecutor;

/** Waits for a location in steps; if none came within the timeout, the listener hears null on the main thread. */
class LocationTimeoutThread extends Thread {

    final ViaRiderActivity activity;
    final long timeoutMillis;
    final long stepMillis;
    final BackgroundExecutor.Monitor monitor;
    final LocationResultListener listener;

    LocationTimeoutThread(ViaRiderActivity activity, long timeoutMillis, long stepMillis,
                          BackgroundExecutor.Monitor monitor, LocationResultListener listener) {
        this.activity = activity;
        this.timeoutMillis = timeoutMillis;
        this.stepMillis = stepMillis;
        this.monitor = monitor;
        this.listener = listener;
    }

    @Override
    public void run() {
        long waited = 0;
        try {
            // The wait rounds up to whole steps: with a 5000 ms timeout and 1500 ms steps it
            // sleeps four times, 6000 ms in all, unless the monitor is done sooner.
            while (waited < timeoutMillis && !monitor.isDone()) {
                Thread.sleep(stepMillis);
                waited += stepMillis;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the thread without reporting anything.
            return;
        }
        if (monitor.finish()) {
            activity.runOnUiThread(() -> listener.onLocationReceived(null));
        }
    }
}
