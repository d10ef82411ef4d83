package via.rider.repository;

import org.json.JSONArray;
import via.rider.model.Favorite;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.model.Place;
import via.rider.util.Logger;

/**
 * The rider's favorite places: home (type 2), work (type 1) and custom ones, in the order they
 * were saved.
 */
public class FavoritesAddressRepository extends BaseRepository {

    private static final Logger logger = Logger.forClass(FavoritesAddressRepository.class);
    private static final String FAVORITES = "via.rider.repository.FAVORITES";
    private static final int WORK = 1;
    private static final int HOME = 2;
    /** Positions this close, in degrees (about a metre), are the same place. */
    private static final double SAME_PLACE = 1e-5;

    private static FavoritesAddressRepository instance;

    private FavoritesAddressRepository() {
        super(ViaRiderApplication.getInstance(), "via.rider.repository.FAVORITES_PREFS");
    }

    public static synchronized FavoritesAddressRepository getInstance() {
        if (instance == null) {
            instance = new FavoritesAddressRepository();
        }
        return instance;
    }

    public void save(List<Place> favorites) {
        JSONArray array = new JSONArray();
        try {
            for (Place place : favorites) {
                array.put(new JSONObject().put("lat", place.getLatitude()).put("lng", place.getLongitude())
                        .put("address", place.getAddress()).put("type", place.getFavoriteType())
                        .put("short", place.getShortAddress()));
            }
        } catch (JSONException e) {
            logger.error("Can't write favorites", e);
            return;
        }
        setString(FAVORITES, array.toString());
    }

    /** Never null: without a home favorite, a place with an empty name. */
    public Place getHomeFavorite() {
        return ofType(HOME);
    }

    /** Never null: without a work favorite, a place with an empty name. */
    public Place getWorkFavorite() {
        return ofType(WORK);
    }

    /** The custom favorites, each with its position in the list as its index. */
    public List<Place> getCustomFavoritesOrdered() {
        List<Place> custom = new ArrayList<>();
        for (Place place : read()) {
            if (place.getFavoriteType() != HOME && place.getFavoriteType() != WORK) {
                place.setIndex(custom.size());
                custom.add(place);
            }
        }
        return custom;
    }

    /** The favorite at the position, or null. */
    public Place getFavorite(double latitude, double longitude) {
        for (Place place : read()) {
            if (Math.abs(place.getLatitude() - latitude) < SAME_PLACE && Math.abs(place.getLongitude() - longitude) < SAME_PLACE) {
                return place;
            }
        }
        return null;
    }

    private Place ofType(int type) {
        for (Place place : read()) {
            if (place.getFavoriteType() == type) {
                return place;
            }
        }
        return new Place(0, 0, "", type, "", null);
    }

    private List<Place> read() {
        List<Place> places = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getString(FAVORITES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                places.add(new Place(o.getDouble("lat"), o.getDouble("lng"), o.optString("address"), o.getInt("type"),
                        o.optString("short"), null));
            }
        } catch (JSONException e) {
            logger.error("Can't read favorites", e);
        }
        return places;
    }

    /** Every favorite with its type (home, work or custom). */
    public List<Favorite> getFavoritesList() {
        List<Favorite> favorites = new ArrayList<>();
        for (Place place : read()) {
            favorites.add(new Favorite(place.getFavoriteType(), place));
        }
        return favorites;
    }

    /** Removes the favorite with this name; false when there is none. */
    public boolean deleteFavorite(String name) {
        List<Place> places = read();
        boolean removed = places.removeIf(place -> place.getName().equals(name));
        if (removed) {
            save(places);
        }
        return removed;
    }
}
