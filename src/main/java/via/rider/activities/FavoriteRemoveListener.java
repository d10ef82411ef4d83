package via.rider.activities;

import android.content.DialogInterface;

import via.rider.model.Place;

/**
 * A {@link DialogInterface.OnClickListener} that removes a favorite place.
 */
class FavoriteRemoveListener implements DialogInterface.OnClickListener {
    final FavoritesActivity activity;
    final Place favorite;

    /**
     *
     * @param activity Instance of the calling activity
     * @param favorite The favorite place to be removed
     */
    FavoriteRemoveListener(FavoritesActivity activity, Place favorite) {
        this.activity = activity;
        this.favorite = favorite;
    }

    /**
     * Removes the favorite and, if that succeeded, removes it from the adapter,
     * creating the adapter first when needed.
     * @param dialog The {@link DialogInterface}
     * @param which  The clicked button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter is changed only when the repository reports a successful delete. Items are
        // matched by name.
        if (activity.favoritesRepository.deleteFavorite(favorite.getName())) {
            // The adapter may not exist yet, so it is created before the item is removed.
            if (activity.favoritesAdapter == null) {
                activity.favoritesAdapter = activity.createFavoritesAdapter();
            }
            activity.favoritesAdapter.removeItem(favorite.getName());
            FavoritesActivity.LOGGER.debug("Remove favorite");
        }
    }
}
