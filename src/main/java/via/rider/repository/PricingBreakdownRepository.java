package via.rider.repository;

import android.content.Context;

/** The passenger count the shown price was worked out for. */
public class PricingBreakdownRepository extends BaseRepository {

    private static final String PASSENGERS_COUNT = "via.rider.repository.PRICING_PASSENGERS_COUNT";

    public PricingBreakdownRepository(Context context) {
        super(context, "via.rider.repository.PRICING_BREAKDOWN_PREFS");
    }

    public void savePassengersCount(int count) {
        preferences.edit().putInt(PASSENGERS_COUNT, count).apply();
    }
}
