/*
 * Builds the attribute map for a chosen departure time: station name, schedule time, the from/to
 * bounds and the subtitle shown for the departure.
 */
package via.rider.events.navigation.publictransport;

import java.util.HashMap;

class PublicTransportDepartureTimeParams extends HashMap<String, String> {

    final PublicTransportSelectDepartureTimeEvent owner;
    final String stationName;
    final long scheduleTime;
    final long fromTs;
    final long toTs;
    final String departureTimeSubtitle;

    PublicTransportDepartureTimeParams(PublicTransportSelectDepartureTimeEvent owner, String stationName, long scheduleTime, long from, long to, String subtitle) {
        super();
        this.owner = owner;
        this.stationName = stationName;
        this.scheduleTime = scheduleTime;
        this.fromTs = from;
        this.toTs = to;
        this.departureTimeSubtitle = subtitle;

        // Populate data
        put("origin_station_name", stationName);
        // Only schedule_time is divided by 1000.0; from_ts and to_ts are written as the raw longs,
        // so an input of 1500 appears as "1.5" here but as "1500" in from_ts.
        put("schedule_time", String.valueOf(scheduleTime / 1000.0));
        put("from_ts", String.valueOf(from));
        put("to_ts", String.valueOf(to));
        put("departure_time_subtitle", subtitle);
    }
}
