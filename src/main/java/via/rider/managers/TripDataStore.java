package via.rider.managers;

import java.util.HashMap;
import java.util.Map;

/** Values kept for the current trip, dropped when the trip ends. */
public class TripDataStore {
    private final Map<String, Object> values = new HashMap<>();

    public void clear() {
        values.clear();
    }
}
