/*
 * Lists the rider's favorite places in a RecyclerView and lets the rider add or remove them.
 * onCreate gets the shared favorites repository and builds an adapter already filled from it. It
 * also wires the add button to a search screen started for a result, and when that screen returns
 * RESULT_OK the adapter is refilled with the same query. Each row's remove button calls back into
 * the activity through confirmRemove, which only asks first; the dialog's positive button goes to
 * a separate listener given the activity and the place.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.Place;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.AddressUtils;
import via.rider.util.Logger;
import viavan.rider.R;

/**
 * The rider's favorite places (home, work, then the others): each can be removed after a
 * confirmation, and a new one is added by searching its address.
 */
public class FavoritesActivity extends BaseActivity {
    static final Logger LOGGER = Logger.forClass(FavoritesActivity.class);
    private static final int ADD_FAVORITE_REQUEST = 5;

    /**
     * Set in onCreate before the adapter is built, since createFavoritesAdapter reads it.
     */
    FavoritesAddressRepository favoritesRepository;
    FavoritesAdapter favoritesAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_favorites;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesRepository = FavoritesAddressRepository.getInstance();
        RecyclerView list = findViewById(R.id.rvFavorites);
        list.setLayoutManager(new LinearLayoutManager(this));
        favoritesAdapter = createFavoritesAdapter();
        list.setAdapter(favoritesAdapter);
        findViewById(R.id.tvAddFavorite).setOnClickListener(v -> {
            Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
            intent.putExtra("extra.favorite.action", 1);
            // The request code lets onActivityResult pick out this screen's answer; a cancel or
            // any other result leaves the list as it is.
            startActivityForResult(intent, ADD_FAVORITE_REQUEST);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_FAVORITE_REQUEST && resultCode == RESULT_OK) {
            // Replaces every row rather than appending the new place, so the list matches the
            // repository again.
            favoritesAdapter.setItems(AddressUtils.getFavoritesExcluding(favoritesRepository, Integer.MIN_VALUE));
        }
    }

    /**
     * Fills the adapter before it is attached, so the first layout already shows the stored
     * favorites.
     */
    FavoritesAdapter createFavoritesAdapter() {
        FavoritesAdapter adapter = new FavoritesAdapter(this);
        adapter.setItems(AddressUtils.getFavoritesExcluding(favoritesRepository, Integer.MIN_VALUE));
        return adapter;
    }

    /**
     * Only shows the question; nothing leaves the list or the repository here. The cancel button
     * has no listener, so it just closes the dialog.
     */
    void confirmRemove(Place favorite) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.favorites_remove_message, favorite.getName()))
                .setPositiveButton(R.string.favorites_remove, new FavoriteRemoveListener(this, favorite))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** One row per favorite: its address and a remove button. */
    static class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.Holder> {
        private final FavoritesActivity activity;
        /**
         * The adapter's own list: setItems copies the given places into it, so later changes to
         * the caller's list do not reach the rows.
         */
        private final List<Place> items = new ArrayList<>();

        FavoritesAdapter(FavoritesActivity activity) {
            this.activity = activity;
        }

        void setItems(List<Place> places) {
            items.clear();
            items.addAll(places);
            // A full rebind, since any number of rows may have changed.
            notifyDataSetChanged();
        }

        /** Drops the favorite with this name from the list. */
        void removeItem(String name) {
            // Only the first row whose name equals the given one is removed, and notifyItemRemoved
            // at its index animates just that row; with no match nothing changes. For [Home, Work,
            // Gym], removeItem("Work") removes index 1 and Gym moves up to 1. Every stored place
            // needs a non-null name, since equals is called on it.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getName().equals(name)) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    return;
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Place place = items.get(position);
            holder.name.setText(place.getName());
            // The click captures this row's Place, not its position, so the dialog names the right
            // favorite even after rows above it are removed.
            holder.remove.setOnClickListener(v -> activity.confirmRemove(place));
        }

        static class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final View remove;

            Holder(View view) {
                super(view);
                name = view.findViewById(R.id.tvFavoriteName);
                remove = view.findViewById(R.id.ivRemoveFavorite);
            }
        }
    }
}
