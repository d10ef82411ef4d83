/*
 * Runnable that logs a debug line and then asks the map activity to show its additional messages,
 * each time it is run.
 */
package via.rider.activities;

/* package */ class WelcomeMessageRunnable implements Runnable {

    /* package */ final MapActivity activity;

    /* package */ WelcomeMessageRunnable(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MapActivity.LOG.debug("WELCOME_MESSAGE, show additional messages 1");
        activity.showAdditionalMessages();
    }
}
