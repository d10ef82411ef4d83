package via.rider.activities;

/**
 * Opens the favorites screen unless the activity is finishing.
 */
class OpenFavoritesRunnable implements Runnable {
    final MapActivity activity;

    OpenFavoritesRunnable(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.openFavorites();
        }
    }
}
