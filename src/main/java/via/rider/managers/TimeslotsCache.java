/*
 * Process-wide holder of one timeslots answer.
 */
package via.rider.managers;

import via.rider.frontend.response.PrescheduledSlotsResponse;

/** The last timeslots answer the schedule picker received. */
public final class TimeslotsCache {
    private static final TimeslotsCache INSTANCE = new TimeslotsCache();
    private PrescheduledSlotsResponse last;

    private TimeslotsCache() {
    }

    public static TimeslotsCache getInstance() {
        return INSTANCE;
    }

    /**
     * Each call replaces the earlier answer, and a null is stored as given.
     */
    public synchronized void store(PrescheduledSlotsResponse response) {
        last = response;
    }
}
