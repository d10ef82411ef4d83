/*
 * Keeps three values in one preferences file: the finished-ride count, which reads 0 when unset,
 * the last ride credit balance as a double, and a flag for whether the balance-goes-to-zero notice
 * was shown, which reads false until set.
 */
package via.rider.repository;

import android.content.Context;

/** The rider's finished ride count and the last ride credit balance seen. */
public class RideCounterRepository extends BaseRepository {

    private static final String FINISHED_RIDES_COUNT = "via.rider.repository.FINISHED_RIDES_COUNT";
    private static final String LAST_BALANCE_VALUE = "via.rider.repository.LAST_BALANCE_VALUE";
    private static final String BALANCE_GOES_TO_ZERO_SHOWN = "via.rider.repository.BALANCE_GOES_TO_ZERO_SHOWN";

    public RideCounterRepository(Context context) {
        super(context, "via.rider.repository.RIDE_COUNTER_PREFS");
    }

    public int getFinishedRidesCount() {
        return preferences.getInt(FINISHED_RIDES_COUNT, 0);
    }

    public double getLastBalanceValue() {
        // Preferences have no double type, so the double is kept as its raw 64-bit pattern in a
        // long entry; the default is the bits of 0.0, so an unset balance reads back as 0.0.
        return Double.longBitsToDouble(getLong(LAST_BALANCE_VALUE, Double.doubleToLongBits(0.0)));
    }

    public void setLastBalanceValue(double value) {
        setLong(LAST_BALANCE_VALUE, Double.doubleToLongBits(value));
    }

    public boolean isBalanceGoesToZeroShown() {
        return getBoolean(BALANCE_GOES_TO_ZERO_SHOWN, false);
    }

    public void setBalanceGoesToZeroShown(boolean shown) {
        setBoolean(BALANCE_GOES_TO_ZERO_SHOWN, shown);
    }
}
