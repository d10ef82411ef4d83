package via.rider.util;

import java.util.List;

import via.rider.frontend.model.passengers.PlusOneType;

/** A passenger selection as the count logged for it. */
public final class PassengerCountFormatter {

    private PassengerCountFormatter() {
    }

    /** The passengers of all types added up, for example "3"; none gives "0". */
    public static String format(List<PlusOneType> types) {
        int count = 0;
        if (types != null) {
            for (PlusOneType type : types) {
                count += type.getCurrentPassengersCount();
            }
        }
        return String.valueOf(count);
    }
}
