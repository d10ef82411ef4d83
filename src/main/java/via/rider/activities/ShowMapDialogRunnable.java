/*
 * Shows the map activity's feedback dialog when run, skipping it if the activity is already
 * finishing.
 */
package via.rider.activities;

class ShowMapDialogRunnable implements Runnable {

    final MapActivity mapActivity;

    ShowMapDialogRunnable(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void run() {
        if (!mapActivity.isFinishing()) {
            mapActivity.feedbackDialog.show();
        }
    }
}
