package via.rider.activities;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import via.rider.components.map.PickupDropoffAddressView;
import via.rider.controllers.map.RideProposalController;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.interfaces.SearchView;
import via.rider.model.AddressType;
import via.rider.model.FavoriteLocation;
import via.rider.model.Place;
import via.rider.model.SavedPlace;
import viavan.rider.R;

/**
 * Adds a favorite place: the rider searches its address (favorites, history and places are
 * suggested) and the chosen one is saved as home (type 2), work (type 1) or another favorite, as
 * the starting screen asked; the screen returns the favorite's type.
 */
public class FavoritePickupDropoffActivity extends AddressSearchActivity {
    private static final int WORK = 1;
    private static final int HOME = 2;

    private PickupDropoffAddressView searchView;
    private ImageView clearButton;
    private int favoriteType;
    private RideProposalController mapController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoriteType = getIntent().getIntExtra("extra.favorite.address.type", 0);
        searchView = findViewById(R.id.favoriteSearchView);
        clearButton = findViewById(R.id.ivClearFavorite);
        setupListeners();
        onSearchPressed();
    }

    /** The chosen place joins the favorites (a new home or work replaces the old one). */
    @Override
    public void onLocationSelected(AddressSelectedEvent event) {
        SavedPlace chosen = event.getPlace();
        List<Place> favorites = new ArrayList<>();
        for (Place place : new Place[]{favoritesAddressRepository.getHomeFavorite(), favoritesAddressRepository.getWorkFavorite()}) {
            if (!place.getName().isEmpty() && place.getFavoriteType() != favoriteType) {
                favorites.add(place);
            }
        }
        favorites.addAll(favoritesAddressRepository.getCustomFavoritesOrdered());
        favorites.add(new Place(chosen.getLatitude(), chosen.getLongitude(), chosen.getAddress(), favoriteType,
                chosen.getShortAddress(), null));
        favoritesAddressRepository.save(favorites);
        LOG.info("Favorite added, type " + (favoriteType == HOME ? "home" : favoriteType == WORK ? "work" : "other"));
        setResult(RESULT_OK, new Intent().putExtra("result.favorite.extra", new FavoriteLocation(favoriteType)));
        finish();
    }

    @Override
    public void onSearchTextChanged(Editable editable) {
        clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The found addresses are already listed by the search; nothing else shows them here. */
    @Override
    public void showAddressSuggestions(ArrayList<Address> addresses) {
        LOG.debug("Favorite search found " + addresses.size() + " addresses");
    }

    @Override
    public void setInputEnabled(boolean isEnabled) {
        searchView.setEnabled(isEnabled);
        if (!isEnabled && !isFinishing()) {
            finish();
        }
    }

    @Override
    public AddressType getLocationType() {
        return AddressType.FAVORITE;
    }

    @Override
    public AddressType getAddressType() {
        return AddressType.FAVORITE;
    }

    @Override
    public ImageView getClearButton() {
        return clearButton;
    }

    @Override
    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    protected String getCurrentAddress() {
        return searchView.getSearchText(AddressType.FAVORITE);
    }

    @Override
    protected void onPauseCleanup() {
        handler.removeCallbacks(pendingRunnable);
    }

    /** This screen has no bottom buttons. */
    @Override
    protected void refreshBottomButtons() {
    }

    /** This screen has no map to take an address from. */
    @Override
    protected void setAddressByLocation(LatLng latLng) {
    }

    @Override
    protected void onMarkerSelected(LatLng latLng, String keyMarketId, String label) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_favorite_pickup_dropoff;
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    /** As on the map screen: null until a map is there (this screen shows none), then made once. */
    @Override
    public RideProposalController getMapController() {
        if (mapController == null && googleMap != null) {
            mapController = new RideProposalController(this, googleMap);
        }
        return mapController;
    }

    @Override
    public int getMapViewId() {
        return R.id.rlMapContainer;
    }
}
