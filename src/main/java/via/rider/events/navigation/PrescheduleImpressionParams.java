/*
 * Builds the attribute map for a preschedule impression: origin and device id every time, plus the
 * timetable usage and from/to timestamps when a range is supplied. All entries are written in the
 * constructor, so the map is complete by the time the event copies it with putAll.
 */
package via.rider.events.navigation;

import android.content.Context;

import java.util.HashMap;

import via.rider.util.DeviceInfoFactory;

class PrescheduleImpressionParams extends HashMap<String, String> {
    final PrescheduleImpressionEvent owner;
    final String origin;
    final Context context;
    final PrescheduleImpressionEvent.PrescheduleTimetableRange timetableRange;

    PrescheduleImpressionParams(PrescheduleImpressionEvent owner, String origin, Context context, PrescheduleImpressionEvent.PrescheduleTimetableRange timetableRange) {
        super();
        this.owner = owner;
        this.origin = origin;
        this.context = context;
        this.timetableRange = timetableRange;

        // Populate data
        put("origin", origin);
        // The device id is taken from DeviceInfoFactory using the passed context.
        put("device_id", DeviceInfoFactory.getAndroidId(context));

        // Timetable info is only added when a range was given
        if (this.timetableRange != null) {
            put("timetable_usage", timetableRange.getTimetableUsage());
            put("from_ts", String.valueOf(timetableRange.getFromTs()));
            put("to_ts", String.valueOf(timetableRange.getToTs()));
        }
    }
}
