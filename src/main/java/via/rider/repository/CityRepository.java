package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;

/** The city the rider was last found in; before any, a city with no id centred at 0,0. */
public class CityRepository extends BaseRepository {

    private static final String CITY = "via.rider.repository.CITY";

    public CityRepository(Context context) {
        super(context, "via.rider.repository.CITY_PREFS");
    }

    public CityInfo getCity() {
        CityInfo city = getObject(CITY, CityInfo.class);
        return city != null ? city : new CityInfo(null, null, new CoordinatePair(0.0, 0.0));
    }

    public void saveCity(CityInfo city) {
        saveObject(CITY, city);
    }
}
