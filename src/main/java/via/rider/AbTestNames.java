/*
 * Holds the ten A/B test variable names, rider_ab01 through rider_ab10, added in order by the
 * constructor; RiderConstants exposes one instance as abTestNames.
 */
package via.rider;

import java.util.ArrayList;

final class AbTestNames extends ArrayList<String> {

    AbTestNames() {
        add("rider_ab01");
        add("rider_ab02");
        add("rider_ab03");
        add("rider_ab04");
        add("rider_ab05");
        add("rider_ab06");
        add("rider_ab07");
        add("rider_ab08");
        add("rider_ab09");
        add("rider_ab10");
    }
}
