/*
 * Builds the attribute map for a schedule update: station name, the old and new schedule times, a
 * Yes/No server error flag and the error message.
 */
package via.rider.events.navigation.publictransport;

import java.util.HashMap;

class PublicTransportUpdateParams extends HashMap<String, String> {


    final PublicTransportUpdateScheduleEvent owner;
    final String stationName;
    final long oldScheduleTime;
    final long newScheduleTime;
    final boolean serverOk;
    final String errorMessage;


    PublicTransportUpdateParams(PublicTransportUpdateScheduleEvent owner, String stationName, long oldScheduledTime, long newScheduledTime, boolean serverOk, String errorMessage) {
        super();
        this.owner = owner;
        this.stationName = stationName;
        this.oldScheduleTime = oldScheduledTime;
        this.newScheduleTime = newScheduledTime;
        this.serverOk = serverOk;
        this.errorMessage = errorMessage;

        // Populate data
        put("origin_station_name", stationName);
        // Unlike the other public transport params, these times are written as raw longs without
        // dividing by 1000.
        put("old_scheduale_time", String.valueOf(oldScheduledTime));
        put("new_scheduale_time", String.valueOf(newScheduledTime));
        put("server_error", serverOk ? "No" : "Yes");
        // A null error message is still stored as this key's value.
        put("error_msg", errorMessage);
    }
}
