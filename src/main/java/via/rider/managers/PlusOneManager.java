package via.rider.managers;

import java.util.List;

import via.rider.frontend.model.passengers.PlusOneType;

/** Passenger counts from the rider's plus-one types. */
public final class PlusOneManager {
    private PlusOneManager() {
    }

    /** The sum of the types' current counts; 0 for no types. */
    public static int countPassengers(List<PlusOneType> types) {
        int count = 0;
        if (types != null) {
            for (PlusOneType type : types) {
                count += type.getCurrentPassengersCount();
            }
        }
        return count;
    }
}
