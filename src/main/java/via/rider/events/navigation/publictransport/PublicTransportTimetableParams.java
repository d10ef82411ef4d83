/*
 * Builds the attribute map for a timetable impression. Source and the total and selectable
 * departure counts come from the response only when it is non-null. Station, schedule time, the
 * server error flag and the error message are written in every case.
 */
package via.rider.events.navigation.publictransport;

import java.util.HashMap;

import via.rider.frontend.response.PublicTransportTimetableResponse;

class PublicTransportTimetableParams extends HashMap<String, String> {


    final PublicTransportTimetableImpressionEvent owner;
    final PublicTransportTimetableResponse timetable;
    final String stationName;
    final long scheduleTime;
    final boolean serverOk;
    final String errorMessage;


    PublicTransportTimetableParams(PublicTransportTimetableImpressionEvent owner, PublicTransportTimetableResponse timetable, String stationName, long scheduleTime, boolean serverOk, String errorMessage) {
        super();
        this.owner = owner;
        this.timetable = timetable;
        this.stationName = stationName;
        this.scheduleTime = scheduleTime;
        this.serverOk = serverOk;
        this.errorMessage = errorMessage;

        // Populate data
        if (this.timetable != null) {
            put("source", timetable.getSourceApi());
            // Counts are delegated to the owner event, e.g. 5 items with 2 selectable give "5" and
            // "2".
            put("total_departure_times", String.valueOf(owner.countItems(timetable)));
            put("optional_departure_times", String.valueOf(owner.countSelectableItems(timetable)));
        }
        put("origin_station_name", stationName);
        put("schedule_time", String.valueOf(scheduleTime / 1000.0));
        // The flag is inverted: serverOk true gives "No".
        put("server_error", serverOk ? "No" : "Yes");
        // HashMap accepts a null error message, so the key is present even when there is no error.
        put("error_msg", errorMessage);
    }
}
