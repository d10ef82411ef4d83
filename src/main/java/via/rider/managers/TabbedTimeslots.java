/*
 * Loads prebooking timeslots in two stages: one request lists the timing methods for the trip,
 * then one request per method fetches its slots, all sent without waiting on each other. Answers
 * collect in a map keyed by method. The callback gets onTimeslotsLoaded when every method has
 * answered, or onTimeslotsError once at the first failure. A generation counter ties each callback
 * to its load, so answers of an older load are dropped once a newer one starts, and the getters
 * return copies read under the same lock.
 */
package via.rider.managers;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.error.APIError;
import via.rider.frontend.request.PrescheduledTimeslotsMethodsRequest;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.response.PrescheduledSlotsResponse;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;

/**
 * The prebooking timeslots of a trip, one tab per timing method: loads the methods, then the slots
 * of each, and reports once all tabs are in (or at the first error).
 */
public class TabbedTimeslots {
    private final List<String> methods = new ArrayList<>();
    private final LinkedHashMap<String, PrescheduledSlotsResponse> responses = new LinkedHashMap<>();
    /**
     * Bumped by each loadTimeslots call; callbacks whose load number differs return without
     * effect.
     */
    private int generation;

    public interface TimeslotCallback {
        void onTimeslotsLoaded();

        void onTimeslotsError(APIError error);
    }

    public void loadTimeslots(Context context, CoordinatePair origin, CoordinatePair destination, TimeslotCallback callback) {
        Credentials credentials = new CredentialsRepository(context).getCredentials().orElse(null);
        CityInfo city = new CityRepository(context).getCity();
        Long cityId = city != null ? city.getCityId() : null;
        final int load;
        synchronized (this) {
            // Taken under the lock so that two loads started together get different numbers.
            load = ++generation;
        }
        new PrescheduledTimeslotsMethodsRequest(credentials, cityId, null, origin, destination, methodsResponse -> {
            List<String> loaded = methodsResponse.getMethods() != null ? methodsResponse.getMethods() : new ArrayList<>();
            synchronized (this) {
                if (load != generation) {
                    return;
                }
                methods.clear();
                methods.addAll(loaded);
                // Cleared here, not at the start, so the previous tabs stay readable until the new
                // method list arrives.
                responses.clear();
            }
            if (loaded.isEmpty()) {
                // With no methods no slot request goes out, so this is the only place such a load
                // is reported.
                callback.onTimeslotsLoaded();
            }
            // Shared by this load's slot callbacks: after the first error, later successes and
            // errors report nothing.
            boolean[] failed = {false};
            for (String method : loaded) {
                new PrescheduledTimeslotsRequest(credentials, cityId, null, origin, destination, method, slots -> {
                    boolean done;
                    synchronized (this) {
                        if (load != generation) {
                            return;
                        }
                        responses.put(method, slots);
                        // E.g. methods a and b: after a's slots the count is 1 of 2, after b's it
                        // is 2 of 2, so loaded is reported.
                        done = responses.size() == methods.size();
                    }
                    if (done && !failed[0]) {
                        callback.onTimeslotsLoaded();
                    }
                }, error -> {
                    synchronized (this) {
                        if (load != generation) {
                            return;
                        }
                    }
                    if (!failed[0]) {
                        failed[0] = true;
                        callback.onTimeslotsError(error);
                    }
                }).send();
            }
        }, callback::onTimeslotsError).send();
    }

    /** The methods in tab order. */
    public synchronized List<String> getMethods() {
        return new ArrayList<>(methods);
    }

    /** The slots of each method, in tab order. */
    public synchronized LinkedHashMap<String, PrescheduledSlotsResponse> getResponses() {
        // Rebuilt from the method list because responses keeps arrival order; methods still
        // loading are left out.
        LinkedHashMap<String, PrescheduledSlotsResponse> ordered = new LinkedHashMap<>();
        for (String method : methods) {
            if (responses.containsKey(method)) {
                ordered.put(method, responses.get(method));
            }
        }
        return ordered;
    }

    public synchronized PrescheduledSlotsResponse getResponse(String method) {
        return responses.get(method);
    }
}
