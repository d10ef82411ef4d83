/*
 * Reports that the prescheduler screen was shown, as a Navigation event. The constructor hands all
 * attribute building to PrescheduleImpressionParams and copies its entries in.
 * PrescheduleTimetableRange bundles the timetable usage label and the from/to timestamps that the
 * params class reads.
 */
package via.rider.events.navigation;

import android.content.Context;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class PrescheduleImpressionEvent extends BaseEvent {

    /**
     * @param timetableRange may be null; the timetable attributes are then left out
     */
    public PrescheduleImpressionEvent(Context context, String origin, PrescheduleTimetableRange timetableRange) {
        getAttributes().putAll(new PrescheduleImpressionParams(this, origin, context, timetableRange));
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }

    @Override
    public String getEventName() {
        return "prescheduler_impression";
    }

    // Timetable usage and the from/to timestamps reported with the impression
    public static class PrescheduleTimetableRange {
        private final String usage;
        private final long fromTs;
        private final long toTs;

        public PrescheduleTimetableRange(boolean isPrescheduleUsedFromTimetable, long from, long to) {
            // true maps to "departure_option" and false to "manual"; the label is fixed at
            // construction, so getTimetableUsage can only return one of these two values.
            this.usage = isPrescheduleUsedFromTimetable ? "departure_option" : "manual";
            this.fromTs = from;
            this.toTs = to;
        }

        public long getFromTs() {
            return fromTs;
        }

        public String getTimetableUsage() {
            return usage;
        }

        public long getToTs() {
            return toTs;
        }
    }
}
