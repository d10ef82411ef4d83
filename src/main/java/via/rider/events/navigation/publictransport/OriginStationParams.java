/*
 * Builds the two attributes of a manual time selection: the origin station name and the schedule
 * time divided by 1000.
 */
package via.rider.events.navigation.publictransport;

import java.util.HashMap;

class OriginStationParams extends HashMap<String, String> {

    final PublicTransportManualSelectTimeEvent owner;
    final String stationName;
    final long scheduleTime;

    OriginStationParams(PublicTransportManualSelectTimeEvent owner, String stationName, long scheduleTime) {
        super();
        this.owner = owner;
        this.stationName = stationName;
        this.scheduleTime = scheduleTime;

        // Populate data
        put("origin_station_name", stationName);
        // Dividing by 1000.0 gives a fractional string, e.g. 1500 becomes "1.5".
        put("schedule_time", String.valueOf(scheduleTime / 1000.0));
    }
}
