package via.rider.activities;

/**
 * The post-book popup is answered: either way the booked ride is shown.
 */
class PostBookCallback implements MapActivity.ActionCallback {
    final MapActivity activity;

    PostBookCallback(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.showRideSheetIfNotRiding();
    }

    @Override
    public void onNegative() {
        activity.showRideSheetIfNotRiding();
    }
}
